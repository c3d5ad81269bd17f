/*
 * Scores every candidate block of a classifier against a signal vector and returns the coordinate
 * of the best one. locateCoordinate goes through _getResult. _getResult asks _blockProbability for
 * one score per row of clf.res_pos, picks the highest with _argmax, and wraps that row's two
 * values as strings in a Location_Result. The result's floor id is empty, so the caller fills it
 * in.
 */
package cn.belverel.map.algorithm;

public class LocationAlgorithm {

    public LocationAlgorithm() {}

    public Location_Result locateCoordinate(Double[] input, NB_Classifier clf) {
        return this._locateCoordinate(input, clf);
    }

    private Location_Result _locateCoordinate(Double[] input, NB_Classifier clf) {
        System.out.println("Algorithm Started\n======================================");
        return this._getResult(input, clf);
    }

    private Location_Result _getResult(Double[] input, NB_Classifier clf) {
        Double[] res = this._blockProbability(input, clf);
        int index = this._argmax(res);
        Double[] pos = clf.res_pos[index];
        return new Location_Result("", Double.toString(pos[0]), Double.toString(pos[1]));
    }

    /**
     * Ties keep the earliest index, and an empty array throws at list[0].
     */
    private int _argmax(Double[] list) {
        int ind = 0;
        double max_v = list[0];
        for (int i = 0; i < list.length; i++) {
            if (list[i] > max_v) {
                ind = i;
                max_v = list[i];
            }
        }
        return ind;
    }

    private Double[] _blockProbability(Double[] input, NB_Classifier clf) {
        Double[] res = new Double[clf.res_pos.length];
        for (int i = 0; i < res.length; i++) {
            res[i] = this._calProbability(input, clf.post_mean[i], clf.post_var[i]);
        }
        return res;
    }

    private double _calProbability(Double[] input, Double[] mean, Double[] var) {
        double res = 0;
        for (int i = 0; i < input.length; i++) {
            if (input[i] == 0) res += 0;
            else {
                // A zero reading adds nothing. Any other reading x is shifted by 100 and compared
                // with the block mean. For example, x=-60, mean=40, var=4 gives 1/2·exp(0)·40/10 =
                // 2. The mean and var rows must be at least as long as input.
                double temp = 1/Math.sqrt(var[i]) * Math.exp(-1*Math.pow(input[i] + 100 - mean[i], 2)/(var[i]))*(input[i] + 100)/10;
                res+= temp;
            }
        }
        return res;
    }
}
