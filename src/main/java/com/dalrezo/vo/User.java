/*
 * Holds one user's account, profile and audit fields. Lombok's @Data generates the getters,
 * setters, equals, hashCode and toString.
 */
package com.dalrezo.vo;

import java.util.Date;

import lombok.Data;

/**
 * 待推送的用户
 */
@Data
public class User {
    private static final long serialVersionUID = 1L;

    private Long id;
    /**
     * 租户编号
     */
    private String tenantId;
    /**
     * 账号
     */
    private String account;
    /**
     * 密码
     */
    private String password;
    /**
     * 昵称
     */
    private String name;
    /**
     * 真名
     */
    private String realName;
    /**
     * 手机
     */
    private String phone;
    /**
     * 性别
     */
    private Integer sex;
    /**
     * 角色id
     */
    private String roleId;
    /**
     * 部门id
     */
    private String deptId;
    /**
     * 岗位id
     */
    private String postId;
    private Long createUser;
    private Long createDept;
    private Date createTime;
    private Long updateUser;
    private Date updateTime;
    private Integer status;
    private Integer isDeleted;
}
