/*
 * Share list filters that pair a label with the upper-case source type they match; ALL's null
 * matches every record.
 */
package com.bean.client.me.ui

enum class MyHomepageShareFilter(val label: String, val sourceType: String?) {
    ALL("全部分享", null),
    ANALYSIS_SUMMARY("分析总结", "ANALYSIS_SUMMARY"),
    INFOGRAPHIC("信息图", "INFOGRAPHIC"),
    PPT("PPT", "PPT"),
    PDF("PDF", "PDF"),
    HTML("HTML", "HTML");
}
