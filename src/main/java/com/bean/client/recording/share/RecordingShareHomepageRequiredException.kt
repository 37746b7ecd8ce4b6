/*
 * Exception whose message asks the user to create their homepage before sharing.
 */
package com.bean.client.recording.share

class RecordingShareHomepageRequiredException : IllegalStateException("请先创建我的主页后再分享")
