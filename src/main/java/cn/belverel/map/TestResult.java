/*
 * Holds a fixed JSON text as a constant: an object whose two keys each map to an ordered array of
 * point records. Each record has a Name, a Location given as two numeric strings, and a Distance
 * string. Within each array, every Distance after the first equals the straight-line gap between
 * that record's Location and the one before it. The first record of each array carries its own
 * value instead.
 */
package cn.belverel.map;

/**
 * Only static data: the class has no methods or instance state, so the text is read as
 * TestResult.RESULT.
 */
public class TestResult {
    /**
     * Worked case of the Distance rule: the second record of the first array sits at (11.608032,
     * 11.636963), and the gap from (10.2567137695, 11.6398927695) is dx ≈ 1.3513, dy ≈ -0.0029,
     * giving about 1.35132, which matches "1.3513214064873595". The first array holds 12 records
     * and the second holds 11. The leading Distance is 0.0 in one array and 1000.0 in the other,
     * so it does not follow the gap rule. Coordinates and distances are JSON strings, so a reader
     * must parse them itself. The lone comma line and the blank lines are ordinary JSON separators
     * and whitespace.
     */
    public static final String RESULT = "{\n" +
            "  \"1010805400050\":[\n" +
            "    {\n" +
            "    \"Name\":\"1010805400050003\",\n" +
            "    \"Location\":[\"10.2567137695\",\"11.6398927695\"],\n" +
            "    \"Distance\":\"0.0\"\n" +
            "  }\n" +
            ",\n" +
            "    {\n" +
            "    \"Name\":\"101080540005aaai\",\n" +
            "    \"Location\":[\"11.608032\",\"11.636963\"],\n" +
            "    \"Distance\":\"1.3513214064873595\"\n" +
            "  },\n" +
            "    {\n" +
            "    \"Name\":\"101080540005aaah\",\n" +
            "    \"Location\":[\"12.671631\",\"15.612\"],\n" +
            "    \"Distance\":\"4.114870834445475\"\n" +
            "  },\n" +
            "    {\n" +
            "    \"Name\":\"101080540005aaag\",\n" +
            "    \"Location\":[\"13.959412\",\"20.622681\"],\n" +
            "    \"Distance\":\"5.173519497181972\"\n" +
            "  },\n" +
            "    {\n" +
            "    \"Name\":\"101080540005aabj\",\n" +
            "    \"Location\":[\"18.074219\",\"19.55896\"],\n" +
            "    \"Distance\":\"4.250075177345691\"\n" +
            "  },\n" +
            "    {\n" +
            "    \"Name\":\"101080540005aabe\",\n" +
            "    \"Location\":[\"21.284851\",\"19.002991\"],\n" +
            "    \"Distance\":\"3.258413627577845\"\n" +
            "  },\n" +
            "    {\n" +
            "    \"Name\":\"101080540005aacj\",\n" +
            "    \"Location\":[\"25.751221\",\"18.24408\"],\n" +
            "    \"Distance\":\"4.530387056623418\"\n" +
            "  },\n" +
            "    {\n" +
            "    \"Name\":\"101080540005aace\",\n" +
            "    \"Location\":[\"30.055847\",\"17.513062\"],\n" +
            "    \"Distance\":\"4.366256098329551\"\n" +
            "  },\n" +
            "    {\n" +
            "    \"Name\":\"101080540005aadj\",\n" +
            "    \"Location\":[\"34.587646\",\"16.666992\"],\n" +
            "    \"Distance\":\"4.610101584705156\"\n" +
            "  },\n" +
            "    {\n" +
            "    \"Name\":\"101080540005aadc\",\n" +
            "    \"Location\":[\"38.068054\",\"16.508484\"],\n" +
            "    \"Distance\":\"3.484015590167182\"\n" +
            "  },\n" +
            "    {\n" +
            "    \"Name\":\"101080540005aadf\",\n" +
            "    \"Location\":[\"42.322815\",\"16.2099\"],\n" +
            "    \"Distance\":\"4.265224914606151\"\n" +
            "  },\n" +
            "    {\n" +
            "    \"Name\":\"1010805400050223\",\n" +
            "    \"Location\":[\"41.4432982422\",\"19.6268922812\"],\n" +
            "    \"Distance\":\"3.5283687416469647\"\n" +
            "  }\n" +
            "\n" +
            "  \n" +
            "  ],\n" +
            "  \"1010805400071\":[\n" +
            "    {\n" +
            "    \"Name\":\"1010805400070315\",\n" +
            "    \"Location\":[\"42.3175045547\",\"19.1907955117\"],\n" +
            "    \"Distance\":\"1000.0\"\n" +
            "  },\n" +
            "    {\n" +
            "    \"Name\":\"101080540007aaeb\",\n" +
            "    \"Location\":[\"43.094238\",\"15.814209\"],\n" +
            "    \"Distance\":\"3.4647729097362117\"\n" +
            "  },\n" +
            "    {\n" +
            "    \"Name\":\"101080540007aaed\",\n" +
            "    \"Location\":[\"47.572998\",\"15.506225\"],\n" +
            "    \"Distance\":\"4.489336842102148\"\n" +
            "  },\n" +
            "    {\n" +
            "    \"Name\":\"101080540007aaee\",\n" +
            "    \"Location\":[\"50.064392\",\"15.310302\"],\n" +
            "    \"Distance\":\"2.4990858098842637\"\n" +
            "  },\n" +
            "    {\n" +
            "    \"Name\":\"101080540007aaei\",\n" +
            "    \"Location\":[\"52.947632\",\"15.17041\"],\n" +
            "    \"Distance\":\"2.886631716943384\"\n" +
            "  },\n" +
            "    {\n" +
            "    \"Name\":\"101080540007aafb\",\n" +
            "    \"Location\":[\"54.739196\",\"14.946411\"],\n" +
            "    \"Distance\":\"1.8055129792103344\"\n" +
            "  },\n" +
            "    {\n" +
            "    \"Name\":\"101080540007aafg\",\n" +
            "    \"Location\":[\"56.810608\",\"14.610534\"],\n" +
            "    \"Distance\":\"2.098466352570995\"\n" +
            "  },\n" +
            "    {\n" +
            "    \"Name\":\"101080540007aaff\",\n" +
            "    \"Location\":[\"57.594421\",\"14.52655\"],\n" +
            "    \"Distance\":\"0.7882995187269444\"\n" +
            "  },\n" +
            "    {\n" +
            "    \"Name\":\"101080540007aagj\",\n" +
            "    \"Location\":[\"61.653198\",\"14.554504\"],\n" +
            "    \"Distance\":\"4.058873262599491\"\n" +
            "  },\n" +
            "    {\n" +
            "    \"Name\":\"101080540007aagc\",\n" +
            "    \"Location\":[\"61.737182\",\"21.328796\"],\n" +
            "    \"Distance\":\"6.774812574051111\"\n" +
            "  },\n" +
            "    {\n" +
            "    \"Name\":\"1010805400070233\",\n" +
            "    \"Location\":[\"60.3120113906\",\"21.4698482461\"],\n" +
            "    \"Distance\":\"1.4321337235144256\"\n" +
            "  } ]\n" +
            "}";
}
