// Stand-in for Aliyun EMAS APM's ApmRemoteLogComponent (com.aliyun.emas.apm.remote.log), not served by any registry here.
// Named in ApmOptions.addComponent; it has no behaviour of its own here.
package com.aliyun.emas.apm.remote.log

class ApmRemoteLogComponent
