/*
 * Turns wifi, bluetooth and sensor readings into one JSON object text per reading and appends each
 * to a synchronized buffer list for its kind. All callers share one instance, so every collector
 * feeds the same buffers. The setters also keep a reference to the last bean they were given.
 * handlerData starts a SimpleSafeTask that writes the buffered entries into a single object
 * holding "bluetooth", "wifi" and "sensor" arrays, then removes from each list the entries it
 * wrote. Readings must be passed to the setters before a handlerData call for them to be part of
 * that call's object.
 */
package cn.belverel.map.location.collector.util;

import android.hardware.Sensor;

import cn.belverel.map.location.collector.bean.BluetoothDataResult;
import cn.belverel.map.location.collector.bean.SensorDataResult;
import cn.belverel.map.location.collector.bean.WifiDataResult;
import cn.belverel.map.location.task.core.SimpleSafeTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * This util class is for staying the reference of the bean classes everytime new data comes
 */
class ActiveModeDataUtil {

    /**
     * Holder idiom: the JVM creates instance when SingletonHolder is first initialised, which
     * happens on the first getInstance call, and class initialisation runs once even under
     * concurrent first calls.
     */
    private static class SingletonHolder{
        private static ActiveModeDataUtil instance = new ActiveModeDataUtil();

        public static ActiveModeDataUtil getInstance() {
            return instance;
        }
    }

    /**
     * Returns the one shared instance, so every caller reads and fills the same buffer lists.
     */
    public static ActiveModeDataUtil getInstance(){
        return SingletonHolder.getInstance();
    }

    /**
     * Private so that the holder's field is the only instance ever created.
     */
    private ActiveModeDataUtil(){

    }


    //JSONStringer: filled by the collector callbacks while HandlerDataThread drains them
    private List<JSONStringer> bluetoothJsonDatas = Collections.synchronizedList(new ArrayList<JSONStringer>());
    /**
     * Collections.synchronizedList makes single calls such as add, get, size and clear atomic; a
     * loop over several calls is not atomic as a whole.
     */
    private List<JSONStringer> wifiJsonDatas = Collections.synchronizedList(new ArrayList<JSONStringer>());
    /**
     * Gets entries from every sensor type that setSensorData handles, all mixed in one list in
     * arrival order.
     */
    private List<JSONStringer> sensorJsonDatas = Collections.synchronizedList(new ArrayList<JSONStringer>());
    private JSONStringer accelerometerJsonStringer = new JSONStringer();
    //JSONStringer - end

    //the bean classes
    private BluetoothDataResult bluetoothData;
    /**
     * Stored as the very list reference passed to setWifiData.
     */
    private List<WifiDataResult> wifiDatas;
    private SensorDataResult sensorData;
    //the bean classes - end

    private String scanId;
    private String userId;



    public void setScanId(String scanId){
        this.scanId = scanId;
    }

    public void setUserId(String userId){
        this.userId = userId;
    }

    private void initScanTask(){

    }

    /**
     * Builds one entry for each element of the list, in list order, so a list of three results
     * adds three entries and an empty list adds none; each call appends to what is already
     * buffered.
     */
    public void setWifiData(List<WifiDataResult> wifiDatas) {
        this.wifiDatas = wifiDatas;
        int len = wifiDatas.size();
        for(int i = 0; i < len; i++){
            JSONStringer jsonStringer = new JSONStringer();
            WifiDataResult wifiDataResult = wifiDatas.get(i);
            try {
                // object() opens the object and each key must be followed by exactly one value
                // before the next key or endObject, so keys come out in the order written here.
                jsonStringer.object();
                jsonStringer.key("singleintensity").value(wifiDataResult.getSingleIntensity());
                jsonStringer.key("timestamp").value(wifiDataResult.getTimestamp());
                jsonStringer.key("ssis").value(wifiDataResult.getSsid());
                jsonStringer.key("capability").value(wifiDataResult.getCapability());
                jsonStringer.key("bssid").value(wifiDataResult.getBssid());
                // The "scanid" key takes the bean's getId value.
                jsonStringer.key("scanid").value(wifiDataResult.getId());
                jsonStringer.key("frequency").value(wifiDataResult.getFrequency());
                jsonStringer.key("level").value(wifiDataResult.getLevel());
                jsonStringer.endObject();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            wifiJsonDatas.add(jsonStringer);
        }
    }

    /**
     * Each call adds exactly one entry, built from the given result's fields.
     */
    public void setBluetoothData(BluetoothDataResult bluetoothData) {
        this.bluetoothData = bluetoothData;
        JSONStringer jsonStringer = new JSONStringer();
        try {
            jsonStringer.object();
            jsonStringer.key("timestamp").value(bluetoothData.getTimestamp());
            jsonStringer.key("address").value(bluetoothData.getAddress());
            jsonStringer.key("boundstate").value(bluetoothData.getBoundState());
            jsonStringer.key("scanid").value(bluetoothData.getId());
            jsonStringer.key("name").value(bluetoothData.getName());
            jsonStringer.key("rssi").value(bluetoothData.getRssi());
            jsonStringer.key("type").value(bluetoothData.getType());
            jsonStringer.endObject();

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Appended at the end of the list, so HandlerDataThread's front-of-list removal never
        // takes an entry added after it read the size.
        bluetoothJsonDatas.add(jsonStringer);
    }

    /**
     * Chooses the layout from getSensorType. Name, type, timestamp and accuracy are written as
     * strings for every handled type, and then the readings. Any type outside the nine cases adds
     * no entry, though the bean is still stored.
     */
    public void setSensorData(SensorDataResult sensorData) {
        this.sensorData = sensorData;
        switch(sensorData.getSensorType()){
            // A local stringer is built here for every reading, so each accelerometer event
            // becomes its own entry.
            case Sensor.TYPE_ACCELEROMETER:
                JSONStringer accelerometerJsonStringer = new JSONStringer();
                try {
                    accelerometerJsonStringer.object();
                    accelerometerJsonStringer.key("sensorName").value(sensorData.getSensorName());
                    // Integer.toString writes the type as a JSON string, not a number; the
                    // timestamp and accuracy on the next lines are handled the same way.
                    accelerometerJsonStringer.key("sensorType").value(Integer.toString(sensorData.getSensorType()));
                    accelerometerJsonStringer.key("timestamp").value(Long.toString(sensorData.getTimestamp()));
                    accelerometerJsonStringer.key("accuracy").value(Integer.toString(sensorData.getAccuracy()));
                    // Reads the first three elements of getValues, so the array must have at least
                    // three.
                    accelerometerJsonStringer.key("x-axis").value(sensorData.getValues()[0]);
                    accelerometerJsonStringer.key("y-axis").value(sensorData.getValues()[1]);
                    accelerometerJsonStringer.key("z-axis").value(sensorData.getValues()[2]);
                    accelerometerJsonStringer.endObject();
                    // The add sits inside the try, so an entry whose building throws never reaches
                    // the buffer; every case below follows this pattern.
                    sensorJsonDatas.add(accelerometerJsonStringer);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            // Same layout as the accelerometer case, with only the sensor type differing.
            case Sensor.TYPE_GYROSCOPE:
                JSONStringer gyroscopeJsonStringer = new JSONStringer();
                try {
                    gyroscopeJsonStringer.object();
                    gyroscopeJsonStringer.key("sensorName").value(sensorData.getSensorName());
                    gyroscopeJsonStringer.key("sensorType").value(Integer.toString(sensorData.getSensorType()));
                    gyroscopeJsonStringer.key("timestamp").value(Long.toString(sensorData.getTimestamp()));
                    gyroscopeJsonStringer.key("accuracy").value(Integer.toString(sensorData.getAccuracy()));
                    gyroscopeJsonStringer.key("x-axis").value(sensorData.getValues()[0]);
                    gyroscopeJsonStringer.key("y-axis").value(sensorData.getValues()[1]);
                    gyroscopeJsonStringer.key("z-axis").value(sensorData.getValues()[2]);
                    gyroscopeJsonStringer.endObject();
                    sensorJsonDatas.add(gyroscopeJsonStringer);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            // Same layout as the accelerometer case.
            case Sensor.TYPE_LINEAR_ACCELERATION:
                JSONStringer linear_accelerationJsonStringer = new JSONStringer();
                try {
                    linear_accelerationJsonStringer.object();
                    linear_accelerationJsonStringer.key("sensorName").value(sensorData.getSensorName());
                    linear_accelerationJsonStringer.key("sensorType").value(Integer.toString(sensorData.getSensorType()));
                    linear_accelerationJsonStringer.key("timestamp").value(Long.toString(sensorData.getTimestamp()));
                    linear_accelerationJsonStringer.key("accuracy").value(Integer.toString(sensorData.getAccuracy()));
                    linear_accelerationJsonStringer.key("x-axis").value(sensorData.getValues()[0]);
                    linear_accelerationJsonStringer.key("y-axis").value(sensorData.getValues()[1]);
                    linear_accelerationJsonStringer.key("z-axis").value(sensorData.getValues()[2]);
                    linear_accelerationJsonStringer.endObject();
                    sensorJsonDatas.add(linear_accelerationJsonStringer);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            // Writes the three readings under x_bias, y_bias and z_bias instead of the -axis keys
            // used by most other cases.
            case Sensor.TYPE_MAGNETIC_FIELD:
                JSONStringer magneticJsonStringer = new JSONStringer();
                try {
                    magneticJsonStringer.object();
                    magneticJsonStringer.key("sensorName").value(sensorData.getSensorName());
                    magneticJsonStringer.key("sensorType").value(Integer.toString(sensorData.getSensorType()));
                    magneticJsonStringer.key("timestamp").value(Long.toString(sensorData.getTimestamp()));
                    magneticJsonStringer.key("accuracy").value(Integer.toString(sensorData.getAccuracy()));
                    magneticJsonStringer.key("x_bias").value(sensorData.getValues()[0]);
                    magneticJsonStringer.key("y_bias").value(sensorData.getValues()[1]);
                    magneticJsonStringer.key("z_bias").value(sensorData.getValues()[2]);
                    magneticJsonStringer.endObject();
                    sensorJsonDatas.add(magneticJsonStringer);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            // Same layout as the accelerometer case.
            case Sensor.TYPE_ORIENTATION:
                JSONStringer orientationJsonStringer = new JSONStringer();
                try {
                    orientationJsonStringer.object();
                    orientationJsonStringer.key("sensorName").value(sensorData.getSensorName());
                    orientationJsonStringer.key("sensorType").value(Integer.toString(sensorData.getSensorType()));
                    orientationJsonStringer.key("timestamp").value(Long.toString(sensorData.getTimestamp()));
                    orientationJsonStringer.key("accuracy").value(Integer.toString(sensorData.getAccuracy()));
                    orientationJsonStringer.key("x-axis").value(sensorData.getValues()[0]);
                    orientationJsonStringer.key("y-axis").value(sensorData.getValues()[1]);
                    orientationJsonStringer.key("z-axis").value(sensorData.getValues()[2]);
                    orientationJsonStringer.endObject();
                    sensorJsonDatas.add(orientationJsonStringer);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            // Uses the _bias key names like the magnetic field case, plus optional extra keys.
            case Sensor.TYPE_ROTATION_VECTOR:
                JSONStringer rotation_vectorJsonStringer = new JSONStringer();
                try {
                    rotation_vectorJsonStringer.object();
                    rotation_vectorJsonStringer.key("sensorName").value(sensorData.getSensorName());
                    rotation_vectorJsonStringer.key("sensorType").value(Integer.toString(sensorData.getSensorType()));
                    rotation_vectorJsonStringer.key("timestamp").value(Long.toString(sensorData.getTimestamp()));
                    rotation_vectorJsonStringer.key("accuracy").value(Integer.toString(sensorData.getAccuracy()));
                    // Devices give three, four or five values here; w_bias and e_bias are written
                    // only when present.
                    rotation_vectorJsonStringer.key("x_bias").value(sensorData.getValues()[0]);
                    rotation_vectorJsonStringer.key("y_bias").value(sensorData.getValues()[1]);
                    rotation_vectorJsonStringer.key("z_bias").value(sensorData.getValues()[2]);
                    if (sensorData.getValues().length > 3) {
                        rotation_vectorJsonStringer.key("w_bias").value(sensorData.getValues()[3]);
                    }
                    // Example: a four-element array writes x_bias, y_bias, z_bias and w_bias; the
                    // length check here fails, so e_bias is left out.
                    if (sensorData.getValues().length > 4) {
                        rotation_vectorJsonStringer.key("e_bias").value(sensorData.getValues()[4]);
                    }
                    rotation_vectorJsonStringer.endObject();
                    sensorJsonDatas.add(rotation_vectorJsonStringer);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            // Same layout as the accelerometer case.
            case Sensor.TYPE_GRAVITY:
                JSONStringer gravityJsonStringer = new JSONStringer();
                try {
                    gravityJsonStringer.object();
                    gravityJsonStringer.key("sensorName").value(sensorData.getSensorName());
                    gravityJsonStringer.key("sensorType").value(Integer.toString(sensorData.getSensorType()));
                    gravityJsonStringer.key("timestamp").value(Long.toString(sensorData.getTimestamp()));
                    gravityJsonStringer.key("accuracy").value(Integer.toString(sensorData.getAccuracy()));
                    gravityJsonStringer.key("x-axis").value(sensorData.getValues()[0]);
                    gravityJsonStringer.key("y-axis").value(sensorData.getValues()[1]);
                    gravityJsonStringer.key("z-axis").value(sensorData.getValues()[2]);
                    gravityJsonStringer.endObject();
                    sensorJsonDatas.add(gravityJsonStringer);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            // Writes only element 0 of the readings, under the key "values".
            case Sensor.TYPE_STEP_DETECTOR:
                JSONStringer step_detectorJsonStringer = new JSONStringer();
                try {
                    step_detectorJsonStringer.object();
                    step_detectorJsonStringer.key("sensorName").value(sensorData.getSensorName());
                    step_detectorJsonStringer.key("sensorType").value(Integer.toString(sensorData.getSensorType()));
                    step_detectorJsonStringer.key("timestamp").value(Long.toString(sensorData.getTimestamp()));
                    step_detectorJsonStringer.key("accuracy").value(Integer.toString(sensorData.getAccuracy()));
                    step_detectorJsonStringer.key("values").value(sensorData.getValues()[0]);
                    step_detectorJsonStringer.endObject();
                    sensorJsonDatas.add(step_detectorJsonStringer);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            // Same single-value layout as the step detector case.
            case Sensor.TYPE_STEP_COUNTER:
                JSONStringer step_counterJsonStringer = new JSONStringer();
                try {
                    step_counterJsonStringer.object();
                    step_counterJsonStringer.key("sensorName").value(sensorData.getSensorName());
                    step_counterJsonStringer.key("sensorType").value(Integer.toString(sensorData.getSensorType()));
                    step_counterJsonStringer.key("timestamp").value(Long.toString(sensorData.getTimestamp()));
                    step_counterJsonStringer.key("accuracy").value(Integer.toString(sensorData.getAccuracy()));
                    step_counterJsonStringer.key("values").value(sensorData.getValues()[0]);
                    step_counterJsonStringer.endObject();
                    sensorJsonDatas.add(step_counterJsonStringer);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    public void setSensorAccuracyChanged(Sensor sensor, int accuracy) {

    }



    /**
     * Each call starts a separate task, which writes whatever is in the buffers at the moment it
     * reads each list's size.
     */
    public void handlerData(){
        new HandlerDataThread().execute();
    }

    // Gathers the collected bluetooth, wifi and sensor entries into one JSON object and clears the buffers
    private  class HandlerDataThread extends SimpleSafeTask{

        /**
         * Writes the bluetooth, wifi and sensor arrays in that order inside one object. Each
         * buffer loses the entries written right after its array is closed.
         */
        @Override
        protected Object doInBackgroundSafely() throws Exception {
            // The whole result is built in this local stringer.
            JSONStringer jsonStringer = new JSONStringer();
            jsonStringer.object();
            // key followed by array() makes the bluetooth array the value of that key; endArray
            // must close it before the next key is written.
            jsonStringer.key("bluetooth").array();
            // The size is read once, so only entries present at this point are written, and only
            // those are removed below: anything added while the loop ran waits for the next call.
            // Each entry goes in as a nested object.
            int len = bluetoothJsonDatas.size();
            for(int i = 0; i < len; i++){
                jsonStringer.value(new JSONObject(bluetoothJsonDatas.get(i).toString()));
            }
            jsonStringer.endArray();
            // subList(0, len).clear() removes the first len entries. Example: three entries
            // present when the size was read and two more added during the loop give three written
            // and removed, while the other two stay at indexes 0 and 1 for the next run.
            bluetoothJsonDatas.subList(0, len).clear();
            // Same read-size, write, then clear-front sequence as the bluetooth array; an empty
            // list gives an empty array and clears an empty range.
            jsonStringer.key("wifi").array();
            int len1 = wifiJsonDatas.size();
            for(int i = 0; i < len1; i++){
                jsonStringer.value(new JSONObject(wifiJsonDatas.get(i).toString()));
            }
            jsonStringer.endArray();
            wifiJsonDatas.subList(0, len1).clear();
            // Same sequence for the sensor buffer, whose entries from different sensor types stay
            // in the order they were added.
            jsonStringer.key("sensor").array();
            int len2 = sensorJsonDatas.size();
            for(int i = 0; i < len2; i++){
                jsonStringer.value(new JSONObject(sensorJsonDatas.get(i).toString()));
            }
            jsonStringer.endArray();
            sensorJsonDatas.subList(0, len2).clear();
            // Closes the outer object, which now has exactly the keys bluetooth, wifi and sensor
            // in that order.
            jsonStringer.endObject();
            // The method returns null, not the text built in jsonStringer.
            return null;
        }
    }



}
