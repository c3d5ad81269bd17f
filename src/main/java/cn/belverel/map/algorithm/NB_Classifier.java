/*
 * Mutable holder for classifier tables, filled through setters. LocationAlgorithm treats row i of
 * post_mean, post_var and res_pos as the same block, with columns in wifi_list order.
 */
package cn.belverel.map.algorithm;

class NB_Classifier {

    public Double[] prior;
    public Double[][] post_mean;
    public Double[][] post_var;
    public Double[][] res_pos;
    public String[] wifi_list;

    public void setWifi_list(String[] wifi_list) {
        this.wifi_list = wifi_list;
    }

    public void setPrior(Double[] prior) {
        this.prior = prior;
    }

    public void setPost_mean(Double[][] post_mean) {
        this.post_mean = post_mean;
    }

    public void setPost_var(Double[][] post_var) {
        this.post_var = post_var;
    }

    public void setRes_pos(Double[][] res_pos) {
        this.res_pos = res_pos;
    }
}
