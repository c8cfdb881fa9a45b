/*
 * Holds one checked file's outcome: a summary line with the file name and pass flag, and
 * OrderResult entries for failing orders only. Each entry has a title and the mismatch messages
 * from the repeats that failed.
 */
package com.pritevik.navi.keyguard.carousel.test;

import java.util.List;

public class XmlTestResult {

    public List<OrderResult> orderResults;
    public String xmlResult;

    public static class OrderResult {
        public String title;
        public List<String> messages;

        public void setTitle(String title) {
            this.title = title;
        }

        public void setMessages(List<String> messages) {
            this.messages = messages;
        }
    }

    public void setOrderResults(List<OrderResult> orderResults) {
        this.orderResults = orderResults;
    }

    public void setXmlResult(String xmlResult) {
        this.xmlResult = xmlResult;
    }


}
