/*
 * Runs PhoneUtil and SmsCodeUtil against the CallServices stub. The stub is started on a free
 * port, and the JVM-wide http.proxyHost and http.proxyPort point at it, so plain http requests for
 * any host go to the stub with their full URLs. The properties are cleared and the server stopped
 * after the class. Results are checked from the printed phone reply and from sendSms's boolean.
 */
package com.dalrezo.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalrezo.CapturedOut;
import com.sun.net.httpserver.HttpServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import stub.CallServices;

import java.net.ServerSocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * PhoneUtil and SmsCodeUtil against the call services stand-in, reached through the proxy setting.
 */
public class CallServicesTest {
    private static HttpServer services;

    @BeforeClass
    public static void startServices() throws Exception {
        // Port 0 lets the system choose a free port, which is read back for the proxy setting.
        services = CallServices.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(services.getAddress().getPort()));
    }

    @AfterClass
    public static void stopServices() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        services.stop(0);
    }

    @Test
    public void sendPhoneCallsTheNumberWithTheText() {
        String printed;
        try (CapturedOut out = new CapturedOut()) {
            PhoneUtil.sendPhone("10000000000", "请到岗");
            printed = out.toString();
        }
        String prefix = "打电话请求响应信息-----";
        // Takes everything after the first occurrence of the prefix and trims the trailing
        // newline. If the prefix is missing, indexOf gives -1 and the parse fails.
        String reply = printed.substring(printed.indexOf(prefix) + prefix.length()).trim();
        JSONObject call = JSON.parseObject(reply);
        assertEquals("10000000000", call.getString("phoneNo"));
        assertEquals("请到岗", call.getString("speakText"));
    }

    @Test
    public void sendSmsIsTrueOnlyWhenTheServiceAcceptsTheMessage() {
        assertTrue(SmsCodeUtil.sendSms("10000000000", "您有一个调度作业"));
        // Empty content makes the stub answer with result 0.
        assertFalse(SmsCodeUtil.sendSms("10000000000", ""));
    }

    @Test
    public void sendSmsIsFalseWhenNoServiceAnswers() throws Exception {
        int closedPort;
        // Binding port 0 and closing the socket yields a port that nothing listens on, so the
        // request is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty("http.proxyPort", String.valueOf(closedPort));
        try {
            assertFalse(SmsCodeUtil.sendSms("10000000000", "您有一个调度作业"));
        } finally {
            // Restored in finally so that the class's other tests still reach the stub.
            System.setProperty("http.proxyPort", String.valueOf(services.getAddress().getPort()));
        }
    }
}
