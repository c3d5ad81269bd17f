/*
 * Turns a JSON object that maps access-point names to signal text into a numeric vector aligned
 * with a reference name list. Each matched value is parsed and shifted by +100, so "-65" becomes
 * 35.0. Listed names that are missing from the JSON stay 0.0, and keys that are not in the list
 * are dropped.
 */
package cn.belverel.map.coreLocator;

import cn.belverel.map.location.utils.Log;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class coreWifiExtractor {
    private String[] wifilist;


    public void setWifiList(String[] wifilist) {
        this.wifilist = wifilist.clone();
    }

    /**
     * setWifiList must be called first, or wifilist is null. A non-numeric value makes parseDouble
     * throw NumberFormatException.
     */
    public Double[] extractWifi(String wifi_input)throws JSONException {
        Double[] test = new Double[wifilist.length];
        for(int i=0;i<test.length;i++)test[i]=0.0;
        JSONObject jsonObject = new JSONObject(wifi_input);
        Iterator<String> keyIter = jsonObject.keys();
        Double sum = 0.0;
        while(keyIter.hasNext()) {
            String keyStr = keyIter.next();
            String value = jsonObject.getString(keyStr);
            int index = _search_in_array(wifilist,keyStr);
            if(index!=-1){
                test[index] =  Double.parseDouble(value) + 100.0;
                sum+=test[index];
            }
        }
        Log.d("Debug_round1","WifiExtraction"+sum);
        return test;
    }

    /**
     * Same mapping, but done against the given list instead of the stored one.
     */
    public Double[] extractWifiWithRef(String wifi_input,String[] wifilist)throws JSONException {
        Double[] test = new Double[wifilist.length];
        for(int i=0;i<test.length;i++)test[i]=0.0;
        JSONObject jsonObject = new JSONObject(wifi_input);
        Iterator<String> keyIter = jsonObject.keys();
        while(keyIter.hasNext()) {
            String keyStr = keyIter.next();
            String value = jsonObject.getString(keyStr);
            int index = _search_in_array(wifilist,keyStr);
            if(index!=-1)test[index] = Double.parseDouble(value) + 100.0;
        }
        return test;
    }

    /**
     * Linear scan that returns the first equal index, so duplicate names resolve to the earliest;
     * returns -1 when the name is absent.
     */
    private int _search_in_array(String[] list,String target) {
        int ind = -1;
        for(int i=0;i < list.length;i++){
            if( list[i].equals(target) ) {
                ind = i;
                return ind;
            }
        }
        return ind;
    }

}
