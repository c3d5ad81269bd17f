/*
 * Checked exception type with no added fields, constructors or methods.
 */
package cn.belverel.map.location.exception;

public class NexdBaseException extends Exception{
}
