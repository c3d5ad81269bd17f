/*
 * Holds collector settings produced by the nested Builder, which starts from defaults and is
 * changed by chained setters before build. The private constructor applies the mode rules:
 * Bluetooth and sensor availability keep their builder values only in ACTIVE mode, and the WiFi
 * delay is picked from the active or the passive value. The resulting fields are public and can
 * still be written after construction.
 */
package cn.belverel.map.location.collector;

public class CollectorConfig {


    /**
     * WiFi刷新间隔
     * 单位（毫秒）
     */
    public int wifi_delay;

    /**
     * 蓝牙刷新间隔
     * 单位（毫秒）
     */
    public int bluetooth_delay;


    /**
     * 基带刷新间隔
     * 单位（毫秒）
     */
    public int collector_baseband_delay;

    /**
     * 传感器刷新间隔
     */
    public int sensor_delay;

    /**
     * WiFi是否可用
     */
    public boolean wifi_available;
    /**
     * 蓝牙是否可用
     */
    public boolean bluetooth_available;

    /**
     * 基带是否可用
     */
    public boolean baseband_available;


    /**
     * 采集模式
     */
    public int collection_mode;

    /**
     * 传感器是否可用
     */
    public boolean sensor_available;

    /**
     * 任务刷新间隔
     */
    public int collector_task_delay;


    /**
     * 采集器刷新间隔
     */
    public int collector_delay;


    /**
     * 采集器打开方式
     */
    public int collector_enable_mode;


    /**
     * Example: setCollectionMode(COLLECTION_MODE_PASSIVE) with setWifiDelay(2000, 8000) leaves
     * wifi_available as set, makes bluetooth_available and sensor_available false, and gives
     * wifi_delay 8000 and collector_task_delay 2000.
     */
    private CollectorConfig(Builder builder) {
        this.wifi_available = builder.collector_config_wifi_enable;

        // Any mode value other than ACTIVE, not just PASSIVE, forces both flags false.
        if (builder.collector_config_collection_mode == Collector.COLLECTION_MODE_ACTIVE) {
            this.bluetooth_available = builder.collector_config_bluetooth_enable;
            this.sensor_available = builder.collector_config_sensor_enable;
        } else {
            this.bluetooth_available = false;
            this.sensor_available = false;
        }

        this.baseband_available = builder.collector_config_baseband_enable;
        this.collection_mode = builder.collector_config_collection_mode;
        this.bluetooth_delay = builder.collector_config_bluetooth_delay;
        this.sensor_delay = builder.collector_config_sensor_delay;
        this.collector_delay = builder.collector_config_collector_delay;
        this.collector_enable_mode = builder.collector_config_collector_enable_mode;

        // The task period always comes from the active-mode WiFi delay, whatever the mode;
        // UserIdUtils schedules its task id refresh with it.
        this.collector_task_delay = builder.collector_config_wifi_delay_active_mode;

        // Only an exact PASSIVE match selects the passive delay; any other value falls back to the
        // active one.
        if (collection_mode == Collector.COLLECTION_MODE_PASSIVE) {
            this.wifi_delay = builder.collector_config_wifi_delay_passive_mode;
        } else {
            this.wifi_delay = builder.collector_config_wifi_delay_active_mode;
        }
    }

    /**
     * Defaults: every source enabled, active mode, normal sensor rate, automatic enable mode and
     * 5000 ms for each delay. Setters return the builder for chaining and do no range checks.
     */
    public static class Builder {
        private boolean collector_config_wifi_enable = true;
        private boolean collector_config_bluetooth_enable = true;
        private int collector_config_collection_mode = Collector.COLLECTION_MODE_ACTIVE;
        private boolean collector_config_baseband_enable = true;
        private int collector_config_sensor_delay = Collector.COLLEction_sensor_DELAY_NORMAL;
        private boolean collector_config_sensor_enable = true;

        private int collector_config_wifi_delay_active_mode = 5000;

        private int collector_config_wifi_delay_passive_mode = 5000;

        private int collector_config_bluetooth_delay = 5000;

        private int collector_config_collector_delay = 5000;

        private int collector_config_collector_enable_mode = Collector.bluetooth_enable_mode_auto;



        public Builder setWifiEnable(boolean enable) {
            collector_config_wifi_enable = enable;
            return this;
        }

        public Builder setBluetoothEnable(boolean enable) {
            collector_config_bluetooth_enable = enable;
            return this;
        }

        public Builder setBasebandEnable(boolean enable) {
            collector_config_baseband_enable = enable;
            return this;
        }

        public Builder setCollectionMode(int mode) {
            collector_config_collection_mode = mode;
            return this;
        }

        public Builder setSensorEnable(boolean enable) {
            collector_config_sensor_enable = enable;
            return this;
        }


        /**
         * Both values are stored; the constructor uses the passive one only for wifi_delay in
         * passive mode, and always uses the active one for collector_task_delay.
         */
        public Builder setWifiDelay(int collector_delay_active_mode, int collector_delay_passive_mode) {
            collector_config_wifi_delay_active_mode = collector_delay_active_mode;
            collector_config_wifi_delay_passive_mode = collector_delay_passive_mode;
            return this;
        }

        public Builder setBluetoothDelay(int collector_delay) {
            collector_config_bluetooth_delay = collector_delay;
            return this;
        }

        /**
         * Expects a SensorManager rate code such as Collector.COLLEction_sensor_DELAY_GAME.
         */
        public Builder setSensorDelay(int collector_delay) {
            collector_config_sensor_delay = collector_delay;
            return this;
        }


        public Builder setCollectorDelay(int collector_delay) {
            collector_config_collector_delay = collector_delay;
            return this;
        }

        public Builder setCollectorEnableMode(int enable_mode) {
            collector_config_collector_enable_mode = enable_mode;
            return this;
        }

        /**
         * Each call builds a new config from the current builder values, so one builder can
         * produce several configs.
         */
        public CollectorConfig build() {
            return new CollectorConfig(this);
        }


    }
}
