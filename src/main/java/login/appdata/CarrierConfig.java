/*
 * Holds a fixed JSON text with three sections, cm_config, ct_config and cu_config, on top of
 * BaseConfig. Each section sets is_enable to 1, timeout_sec to 3 and need_read_phone_permission to
 * 0. Only cm_config sets need_data_mobile to 0; the other two set it to 1.
 */
package login.appdata;

import com.ss.union.gamecommon.util.BaseConfig;

public class CarrierConfig extends BaseConfig {
    /**
     * The field is public, static and not final, so any code can replace the whole JSON text at
     * run time.
     */
    public static String configJson = "{\n" +
            "    \"cm_config\":{\n" +
            "        \"is_enable\":1,\n" +
            "        \"need_data_mobile\":0,\n" +
            "        \"timeout_sec\":3,\n" +
            "        \"need_read_phone_permission\":0\n" +
            "    },\n" +
            "    \"ct_config\":{\n" +
            "        \"is_enable\":1,\n" +
            "        \"need_data_mobile\":1,\n" +
            "        \"timeout_sec\":3,\n" +
            "        \"need_read_phone_permission\":0\n" +
            "    },\n" +
            "    \"cu_config\":{\n" +
            "        \"is_enable\":1,\n" +
            "        \"need_data_mobile\":1,\n" +
            "        \"timeout_sec\":3,\n" +
            "        \"need_read_phone_permission\":0\n" +
            "    }\n" +
            "}";
}
