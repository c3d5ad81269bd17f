/*
 * Picks the most likely floor for a Wi-Fi reading using per-floor models. loadConfiguration fills
 * three maps keyed by floor id, holding mean, spread and weight arrays, plus one shared wifilist
 * order. floorDetection asks the coreWifiExtractor for a vector aligned to that list, scores each
 * floor with getFloorProbability, and returns the key with the highest score. Configuration must
 * be loaded first. The three maps must share keys and be at least as long as the vector, because a
 * missing key yields a null array that fails on access.
 */
package cn.belverel.map.coreLocator;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONException;

public class coreFloorDetection {
	
	private Map<String, Double[]> mean;
	private Map<String, Double[]> var;
	private Map<String, Double[]> weight;
	public String[] wifilist; 
	private Map<String, String> floorRef;
	
	public coreFloorDetection() {
		this.mean = new HashMap<String, Double[]>();
		this.var = new HashMap<String, Double[]>();
		this.weight = new HashMap<String, Double[]>();
		this.floorRef = new Hashtable<String, String>();
    }

    public String floorDetection(String wifi, coreWifiExtractor cw) throws JSONException {
        Double[] vec = cw.extractWifiWithRef(wifi, this.wifilist);
        // A score must exceed -10000 to count. Because the comparison is strict, a tie keeps
        // whichever floor comes first in HashMap order, which is unspecified. With no floors
        // loaded, or every score at or below -10000, the empty string is returned.
        Double prob_max = -10000.0;
        String floor = "";
        for(String flr: this.mean.keySet()) {
            Double prob = getFloorProbability(vec, flr);
            if (prob > prob_max) {
            	prob_max = prob;
                floor = flr;
            }
        }
        return floor;
	}
	
	private Double getFloorProbability(Double[] vec, String key) {
        Double sum = 0.0;
        Double[] t_mean = this.mean.get(key);
        Double[] t_var = this.var.get(key);
        Double[] t_weight = this.weight.get(key);
        int len = vec.length;
        for (int i = 0; i < len; i++) {
            // Readings at or below 0.001 are skipped. t_var acts as a spread s: the term is
            // exp(-(v-m)²/(2s²))/s·w. For example, v=5, m=3, s=2, w=1 gives exp(-0.5)/2 ≈ 0.303. A
            // zero s makes the term NaN, and a NaN total never beats prob_max.
            if (vec[i] > 0.001) {
                sum += Math.exp(-Math.pow(vec[i]-t_mean[i],2)/2/t_var[i]/t_var[i])/t_var[i]*t_weight[i];
            }
        }
        return sum;
    }
	
	/**
	 * Reads each stream fully and closes it in turn. Calling this again overwrites or adds keys in
	 * the maps but never clears them.
	 */
	public void loadConfiguration(InputStream mean,
            						InputStream var,
            						InputStream weight,
                                    InputStream wifilist) throws IOException {
        this._loadMean(mean);
        this._loadVar(var);
        this._loadWeight(weight);
        this._loadWifilist(wifilist);
    }
	
	/**
	 * Debug dump of every floor key and its mean values to standard output.
	 */
	public void checkLoading() {
        for (String v: this.mean.keySet()) {
            System.out.println(v);
            int len = this.mean.get(v).length;
            for (int i = 0; i < len; i++) {
                System.out.println(this.mean.get(v)[i]);
            }
        }
    }

    /**
     * An empty stream leaves wifilist unchanged, which is null if it was never loaded, and
     * floorDetection then hands that null to the extractor.
     */
    private void _loadWifilist(InputStream inputStream) throws IOException {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        try {
            String line = bufferedReader.readLine();
            if (line != null) {
                this.wifilist = line.split(",");
            }
        } finally {
            bufferedReader.close();
        }
    }
	
	/**
	 * Each line has the form "key:v1,v2,...". The text before the first colon is the map key, and
	 * only the text between the first and second colons is parsed. For example, "F1:1.5,2" stores
	 * F1 → [1.5, 2.0]. A line with no colon, including a blank line, throws
	 * ArrayIndexOutOfBoundsException. A repeated key keeps the later line.
	 */
	private void _loadMean(InputStream inputStream) throws IOException {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        try {
            String line = bufferedReader.readLine();
            while (line != null) {
                String[] linesplit = line.split(":");
                String[] value = linesplit[1].split(",");
                Double[] digitValue = new Double[value.length];
                for (int i = 0; i < value.length; i++) {
                    digitValue[i] = Double.parseDouble(value[i]);
                }
                this.mean.put(linesplit[0], digitValue);
                line = bufferedReader.readLine();
            }
        } finally {
            bufferedReader.close();
        }
    }

    /**
     * Same line format as _loadMean. These values are the spread s divided into each term of
     * getFloorProbability.
     */
    private void _loadVar(InputStream inputStream) throws IOException {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        try {
            String line = bufferedReader.readLine();
            while (line != null) {
                String[] linesplit = line.split(":");
                String[] value = linesplit[1].split(",");
                Double[] digitValue = new Double[value.length];
                for (int i = 0; i < value.length; i++) {
                    digitValue[i] = Double.parseDouble(value[i]);
                }
                this.var.put(linesplit[0], digitValue);
                line = bufferedReader.readLine();
            }
        } finally {
            bufferedReader.close();
        }
    }

    /**
     * Same line format. Each weight multiplies its floor's term directly, so a negative weight
     * lowers that floor's score.
     */
    private void _loadWeight(InputStream inputStream) throws IOException {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        try {
            String line = bufferedReader.readLine();
            while (line != null) {
                String[] linesplit = line.split(":");
                String[] value = linesplit[1].split(",");
                Double[] digitValue = new Double[value.length];
                for (int i = 0; i < value.length; i++) {
                    digitValue[i] = Double.parseDouble(value[i]);
                }
                this.weight.put(linesplit[0], digitValue);
                line = bufferedReader.readLine();
            }
        } finally {
            bufferedReader.close();
        }
    }
}
