/*
 * Reads comma-separated text, from a file path or an InputStream, into three public tables.
 * wifi_list comes from the first line, opt_params is a numeric matrix with one row per line, and
 * wp is one (x, y) pair per line. Each path overload parses exactly like its stream overload, and
 * only the reader differs. Readers are closed in finally blocks, and closing the BufferedReader
 * also closes a passed InputStream, so a stream can be loaded only once.
 */
package cn.belverel.map.coreLocator;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class coreFileLoader {

    public String[] wifi_list;
    public Double[][] opt_params;
    public Double[][] wp;

    /**
     * Each line needs at least two comma-separated numbers. Later columns are ignored, and a
     * one-column line throws ArrayIndexOutOfBoundsException. An empty file gives a wp with zero
     * rows.
     */
    public void loadWp(String file_path) throws IOException{
    // load wp coordinates
        List<String> res = _loadOptParamsLines(file_path);
        this.wp = new Double[res.size()][2];
        for (int i = 0; i < res.size(); i++) {
            String[] ls = res.get(i).split(",");
            wp[i][0] = Double.parseDouble(ls[0]);
            wp[i][1] = Double.parseDouble(ls[1]);
        }
        res.clear();
    }

    /**
     * Drops the references to all three tables.
     */
    public void init() {
        this.opt_params = null;
        this.wifi_list = null;
        this.wp = null;
    }

    public void loadWp(InputStream filecontent) throws IOException{
        List<String> res = _loadOptParamsLines(filecontent);
        this.wp = new Double[res.size()][2];
        for (int i = 0; i < res.size(); i++) {
            String[] ls = res.get(i).split(",");
            wp[i][0] = Double.parseDouble(ls[0]);
            wp[i][1] = Double.parseDouble(ls[1]);
        }
        res.clear();
    }


    /**
     * Only the first line is read. An empty file makes readLine return null, and split then throws
     * NullPointerException. String.split drops trailing empty entries, so "a,b," gives two names.
     */
    public void loadWifiList(String file_path) throws IOException{
        BufferedReader br = new BufferedReader(new FileReader(file_path));
        try {
            String line = br.readLine();
            this.wifi_list = line.split(",");
        } finally {
            br.close();
        }
    }

    public void loadWifiList(InputStream inputStream) throws IOException {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        try {
            String line = bufferedReader.readLine();
            this.wifi_list = line.split(",");
        } finally {
            bufferedReader.close();
        }
    }

    public void loadOptParams(String file_path) throws IOException {
        List<String> sb = _loadOptParamsLines(file_path);
        _initParamsArray(sb);
        _loadOptParams(sb);
    }
    public void loadOptParams(InputStream inputStream) throws IOException {
        List<String> sb = _loadOptParamsLines(inputStream);
        _initParamsArray(sb);
        _loadOptParams(sb);
    }

    /**
     * Rows are written by position into the matrix sized from the first line. A longer row throws
     * ArrayIndexOutOfBoundsException, and a shorter one leaves its trailing cells null. For
     * example, lines "1,2,3" and "4,5" give [[1,2,3],[4,5,null]].
     */
    private void _loadOptParams(List<String> sb) {
        for (int n = 0; n < sb.size(); n++) {
            String[] ls = sb.get(n).split(",");
            for (int i = 0; i < ls.length; i++) {
                this.opt_params[n][i] = Double.parseDouble(ls[i]);
            }
        }
        sb.clear();
    }

    // size opt_params by the line count and the column count of the first line
    private void _initParamsArray(List<String> sb) {
        int wifi_num = sb.size();
        // An empty input has no first line, so get(0) throws IndexOutOfBoundsException.
        String trial = sb.get(0);
        String[] ls = trial.split(",");
        int param_num = ls.length;
        this.opt_params = new Double[wifi_num][param_num];
    }

    // read all lines of the given file
    private List<String> _loadOptParamsLines(String file_path) throws IOException {
        BufferedReader br = new BufferedReader(new FileReader(file_path));
        try {
            List<String> res = new ArrayList<String>();
            String line = br.readLine();
            // Loops until readLine returns null at the end of input. Blank lines are kept as empty
            // strings, and parsing them later throws NumberFormatException.
            while (line != null) {
                res.add(line);
                line = br.readLine();
            }
            return res;
        } finally {
            br.close();
        }
    }

    private List<String> _loadOptParamsLines(InputStream inputStream) throws IOException {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        try {
            List<String> res = new ArrayList<String>();
            String line = bufferedReader.readLine();
            while (line != null) {
                res.add(line);
                line = bufferedReader.readLine();
            }
            return res;
        } finally {
            bufferedReader.close();
        }
    }
}
