package com.dalrezo.listener;

import com.dalrezo.CapturedOut;
import org.junit.Test;

import static org.junit.Assert.assertTrue;

public class RedisMsgSubListenerTest {

    @Test
    public void mainPrintsTheParsedSampleMessage() {
        String printed;
        try (CapturedOut out = new CapturedOut()) {
            RedisMsgSubListener.main(new String[0]);
            printed = out.toString();
        }
        assertTrue(printed, printed.contains("title=调度作业"));
        assertTrue(printed, printed.contains("msgTypes=[20, 21, 22, 23]"));
        assertTrue(printed, printed.contains("users=[User(id=1280429520316649473"));
        assertTrue(printed, printed.contains("account=testuser"));
    }
}
