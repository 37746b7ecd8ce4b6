// Stand-in for Aliyun EMAS APM's AppInfo report section (com.aliyun.emas.apm.report), not served by any registry here.
package com.aliyun.emas.apm.report

import org.json.JSONObject

class AppInfo(val json: JSONObject) {
    companion object {
        @JvmStatic
        fun fromJson(json: JSONObject) = AppInfo(json)
    }
}
