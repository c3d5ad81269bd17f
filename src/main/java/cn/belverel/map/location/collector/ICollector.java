/*
 * Lifecycle contract for collectors; each step reports success as a boolean.
 */
package cn.belverel.map.location.collector;

public interface ICollector {


    public boolean initilazeCollector();

    public boolean startCollector();

    public boolean stopCollector();


}
