/*
 * Holds one message to push (title, content, message types and business keys) with recipients
 * given as users, user ids, role codes or departments; Lombok's @Data generates the accessors,
 * equals, hashCode and toString.
 */
package com.dalrezo.vo;

import java.util.List;

import lombok.Data;

/**
 * 消息中心Txn字段实体类
 */
@Data
public class MessageDataVO {
    private static final long serialVersionUID = 1L;

    /**
     * 业务流水号
     */
    private Long bizId;
    /**
     * 接入AppNo
     */
    private String appNo;
    /**
     * 消息标题
     */
    private String title;
    /**
     * 消息类型推送
     */
    private List<String> msgTypes;
    /**
     * 消息内容
     */
    private String content;
    /**
     * 待推送的用户列表
     */
    private List<User> users;
    /**
     * 待推送用户id列表
     */
    private List<String> userIds;

    /**
     * 待推送的角色编码列表
     */
    private List<String> roleCodelist;
    /**
     * 待推送的部门列表
     */
    private List<String> deptlist;
    /**
     * 业务类型
     */
    private String bizType;
    /**
     * 机构代码
     */
    private String orgNo;
}
