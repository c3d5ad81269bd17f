/*
 * Estimates a position by fingerprint matching: each candidate position gets a predicted signal
 * value per access point, the predictions are correlated with an observed signal vector, and the
 * best-scoring candidate is returned. initMarkov must run first to store the candidates and the
 * per-access-point parameter rows. locate then runs locationEngine, which builds the prediction
 * table once and scores every candidate into a reused array, and getPos picks the winner through
 * argMax.
 */
package cn.belverel.map.coreLocator;

import java.util.ArrayList;
import java.util.List;

public class coreLocationEngine {
    private Double[] markovProb;
    private Double[][] markovPos;	//map pos
    private Double[][] opt;			//map opt
    private int probLength;
    private int wifiLength;
    private List<Double[]> temp_opt;
    //temp value
    private Double sum = 0.0;
    private Double m_a = 0.0;
    private Double m_b = 0.0;
    private Double comp1 = 0.0;
    private Double comp2 = 0.0;
    private Double comp3 = 0.0;
    //pre alloc
    private Double[] prob;
    private Double[] temp;
    private Double[] diff = new Double[2];
    private Double[] tempres = new Double[2];
    /**
     * Predictions indexed [position][access point]; null means locationEngine rebuilds the table
     * on its next call, as happens after initMarkov.
     */
    private Double[][] preRes = null;

    public Double[] locate(Double[] wifi){
        Double[] prob = locationEngine(wifi);
        Double[] res=getPos(prob);
        return  res;
    }

    private List<Integer> indexNonZero(Double[] wifi){
        List<Integer> res = new ArrayList<>();
        for(int j=0;j<wifiLength;j++) {
            temp[j] = 0.0;
            if (wifi[j] != 0.0&&opt[j][0] != -1.0&&!(opt[j][7]<0.01))        //col (0) as RSSI, -1.0 marks unused entries; col 7 below 0.01 is skipped
                res.add(j);
        }
        return res;
    }

    private void testSpeed2(Double[] wifi){
        List<Integer> index = indexNonZero(wifi);
        int L =index.size();
        for(int i=0;i<probLength;i++){
            for(int j=0;j<L;j++){
                index.get(j);
            }
            for(int j =0;j<L;j++){
                index.get(j);
            }
        }

    }
    /**
     * pos rows are read as x in column 0 and y in column 1, and opt rows need at least eight
     * columns. clone copies only the outer arrays, so the rows stay shared with the caller.
     */
    public void initMarkov(Double[][] opt, Double[][] pos){
        this.probLength=pos.length;
        this.wifiLength=opt.length;

        this.temp_opt = new ArrayList<Double[]>();
        this.markovProb=new Double[probLength];
        for(int i=0;i<probLength;i++)markovProb[i]=0.0;
        for(int j=0;j<this.wifiLength;j++){
            temp_opt.add(opt[j]);
        }
        this.markovPos=pos.clone();
        this.opt=opt.clone();
        temp=new Double[wifiLength];
        prob = new Double[probLength];
        preRes = null;
    }

    public Double[] locationEngine(Double[] wifi){
        //pre-alloc prob matrix
        if(preRes ==null){
            preRes = new Double[probLength][wifiLength];

            for(int j=0;j<probLength;j++){
                for(int i = 0;i<wifiLength;i++){
                    //predicted RSS
                    //RSS=RSSI-100: -100 = 0, and reverse
                    diff[0] = markovPos[j][0] - opt[i][1];
                    diff[1] = markovPos[j][1] - opt[i][2];
                    // dis is the square root of diff·M·diff with M = [[c3, c4], [c4, c5]] taken
                    // from opt columns 3 to 5; a negative value gives NaN, which the clamp below
                    // turns into 0.
                    tempres[0]=diff[0]*opt[i][3]+diff[1]*opt[i][4];
                    tempres[1]=diff[0]*opt[i][4]+diff[1]*opt[i][5];
                    Double dis= Math.sqrt(tempres[0]*diff[0]+tempres[1]*diff[1]);
                    // Example: column 0 at 60, column 6 at 2 and dis 9 give 60 - 10*2*log10(9+1) =
                    // 40.
                    Double pre = opt[i][0]-10*opt[i][6]*Math.log10(dis+1);
                    preRes[j][i]=(pre<=10||pre.isNaN())?0:pre;
                }
            }
        }
        int n ;
        //find the usable entries before the correlation, to reduce the number of calculations
        List<Integer> index = new ArrayList<Integer>();
        sum=0.0;
        m_a=0.0;
        for(int j=0;j<wifiLength;j++) {
            temp[j] = 0.0;
            if (wifi[j] != 0.0&&opt[j][0] != -1.0&&!(opt[j][7]<0.01)) {        //col (0) as RSSI, -1.0 marks unused entries; col 7 below 0.01 is skipped
                // Stronger entries weigh more; an entry of 49 gets weight 0.5.
                Double w = (wifi[j]+1)/100;
                //sum是新的权重和
                sum+=w;
                //m_a得到带新权重的当前观测WiFi之和
                m_a+=wifi[j]*w;
                index.add(j);
            }
        }
        //得到带新权重的平均值WiFi
        m_a=m_a/sum;
        int i;
        // With no usable entry, sum is 0 and m_a is NaN, but L is 0, so the sums stay 0 and every
        // score is 0.0.
        int L = index.size();
        for(int j=0;j<probLength;j++){
            m_b=0.0;comp1=0.0;comp2=0.0;comp3=0.0;
            //m_b是该指纹下所有的带新权重的WiFi之和
            for(n=0;n<L;n++) {
                i=index.get(n);
                m_b +=preRes[j][i]*(wifi[i]+1)/100;
            }
            m_b=m_b/sum;
            for(n=0;n<L;n++) {
                i=index.get(n);
                comp1+=(wifi[i]-m_a)*(preRes[j][i]-m_b);
                comp2+=(wifi[i]-m_a)*(wifi[i]-m_a);
                comp3+=(preRes[j][i]-m_b)*(preRes[j][i]-m_b);
            }
            //pearson
            prob[j]=(comp2*comp3==0)?0.0:comp1/Math.sqrt(comp2*comp3);
        }

        index = null;

        // The shared prob field is returned, so the next call overwrites values a caller still
        // holds.
        return prob;
    }

    private Double[] getPos(Double[] prob) {
        //get the pos
        int index = argMax(prob);

        return markovPos[index];
    }

    /**
     * Strict comparison keeps the earliest maximum, so an all-zero score array selects position 0.
     */
    private int argMax(Double[] prob) {
        int ind = 0;
        Double m = prob[ind];
        for(int i=0;i < probLength;i++){
            if( prob[i] > m ){
                ind = i;
                m = prob[i];
            }
        }
        return ind;
    }
}
