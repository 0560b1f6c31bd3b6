/*
 * Parses a message's JSON into MessageDataVO, collects its targeting fields into a map with a null
 * department list replaced by an empty one, and, when msgTypes contains "20", sends a web message
 * to each user id through SocketUtil.
 */
package com.dalrezo.util;

import com.alibaba.fastjson.JSON;
import com.dalrezo.vo.MessageDataVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DistributeUtil {
    public static void distribute(String json){
        MessageDataVO messageDataVO = JSON.parseObject(json, MessageDataVO.class);
        String appNo = messageDataVO.getAppNo();
        String orgNo = messageDataVO.getOrgNo();
        List<String> msgTypes = messageDataVO.getMsgTypes();
        List<String> userids = messageDataVO.getUserIds();
        List<String> depts = messageDataVO.getDeptlist();
        List<String> roles = messageDataVO.getRoleCodelist();

        Map<String, Object> map = new HashMap<>();
        map.put("userIds", userids);
        if (depts == null)
            depts = new ArrayList<>();
        map.put("deptlist", depts);
        map.put("roleCodelist",roles);
        map.put("appNo",appNo);
        map.put("orgNo",orgNo);

        // A null user id list, or a null msgTypes with at least one user, throws here; the
        // listener's catch prints it.
        for (String userid : userids) {
            if (msgTypes.contains("20")) {
                //webSocket通讯
                SocketUtil socketUtil=SocketUtil.getInstance();
                socketUtil.sendWebMsg(userid,messageDataVO.getContent(),messageDataVO.getTitle(),messageDataVO.getBizType());
            }
        }

    }
}
