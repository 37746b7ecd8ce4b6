// Stand-in for Aliyun EMAS APM's ApmRemoteLogLevel (com.aliyun.emas.apm.remote.log), not served by any registry here.
package com.aliyun.emas.apm.remote.log

enum class ApmRemoteLogLevel { DEBUG, INFO, WARN, ERROR }
