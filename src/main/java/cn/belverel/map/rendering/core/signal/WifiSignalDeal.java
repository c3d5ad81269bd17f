package cn.belverel.map.rendering.core.signal;

import java.util.ArrayList;
import java.util.List;

public class WifiSignalDeal
{

    private List<Integer> recs;
    /**
     * There is one weight per reading position, so at most five readings can be weighted.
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
        int recValue = 0;
        synchronized (recs)
        {
            int len = recs.size();
            for (int i = 0; i < len; i++)
            {
                // Each step is truncated back to int, so -60 and -71 give -30, then -65.
                recValue += recs.get(i) * (weighted[i]);
            }
        }
        return recValue;
    }

    public int getRecSize()
    {
        return recs.size();
    }
}
