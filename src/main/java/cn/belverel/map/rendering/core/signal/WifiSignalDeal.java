package cn.belverel.map.rendering.core.signal;

import java.util.ArrayList;
import java.util.List;

public class WifiSignalDeal
{

    private List<Integer> recs;
    /**
     * There is one weight per reading position, so only the five most recent readings are
     * weighted.
     */
    private static float[] weighted = {0.5f, 0.5f, 0.5f, 0.5f, 0.5f};

    public WifiSignalDeal()
    {
        if (recs == null)
        {
            recs = new ArrayList<Integer>();
        }
        else
        {
            recs.clear();
        }

    }

    public void add(int rec)
    {
        recs.add(rec);
    }

    public int getRecAvgValue()
    {
        int recValue = 0;
        synchronized (recs)
        {
            for (int rec : recs)
            {
                recValue += rec;
            }
        }
        // With no readings this throws ArithmeticException, and integer division truncates toward
        // zero, so -60 and -71 give -65.
        return recValue / recs.size();
    }

    public int getWeightedAvgValue()
    {
        float recValue = 0;
        float weightSum = 0;
        synchronized (recs)
        {
            int len = recs.size();
            int first = Math.max(0, len - weighted.length);
            for (int i = first; i < len; i++)
            {
                recValue += recs.get(i) * (weighted[i - first]);
                weightSum += weighted[i - first];
            }
        }
        // Divided by the weights used, so equal weights give the plain average, truncated toward
        // zero: -60 and -71 give -65. With no readings this gives 0.
        return weightSum == 0 ? 0 : (int) (recValue / weightSum);
    }

    public int getRecSize()
    {
        return recs.size();
    }
}
