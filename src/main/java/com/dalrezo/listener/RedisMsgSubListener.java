/*
 * Subscriber for the dispatch channel: a published message acts only as a signal, after which
 * onMessage drains a Redis list on its own connection and passes each entry to
 * DistributeUtil.distribute. Each entry is guarded by lock, which stores an expiry time in
 * milliseconds under a key equal to the raw entry, so an identical entry popped while that key is
 * live is skipped. The lock key is deleted once distribution ends.
 */
package com.dalrezo.listener;

import com.alibaba.fastjson.JSON;
import com.dalrezo.util.DistributeUtil;
import com.dalrezo.util.SocketUtil;
import com.dalrezo.util.SysConfig;
import com.dalrezo.vo.MessageDataVO;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPubSub;

public class RedisMsgSubListener extends JedisPubSub {

    @Override
    public void onMessage(String channel, String message) {
        // Creating the socket client here means the first notification opens the socket connection
        // before any entry is sent.
        SocketUtil.getInstance();
        // A separate connection is needed because a connection in subscribed mode can only issue
        // subscription commands.
        Jedis jedis = new Jedis(SysConfig.getProperty("redis.ip"), Integer.valueOf(SysConfig.getProperty("redis.port")));
        jedis.auth(SysConfig.getProperty("redis.pass"));
        jedis.select(Integer.valueOf(SysConfig.getProperty("redis.database")));

        //逐条取出队列中的数据，直到队列为空
        while (true) {
            // Entries are taken from the tail of the list; null means the list is empty and ends
            // the loop.
            String rpop = jedis.rpop("push:dispatch:message:0000");
            if (rpop == null) {
                break;
            }
            System.out.println(rpop);
            // The entry is the message JSON stored as a JSON string; parsing it drops the quotes
            // around it and undoes its escapes.
            String json = JSON.parseObject(rpop, String.class);
            if (lock(rpop, 51)) {
                try {
                    DistributeUtil.distribute(json);
                } catch (Exception e) {
                    jedis.del(rpop);
                    e.printStackTrace();
                } finally {
                    // Deleting the lock key after each attempt, success or failure, lets the same
                    // content be sent again later.
                    jedis.del(rpop);
                }
            } else {
                System.out.println("该消息已被锁住，不允许重复发送");
            }
        }
        jedis.close();
        System.out.println(channel+"="+message);
    }

    public boolean lock(String key, int expire) {
        try (Jedis jedis = new Jedis(SysConfig.getProperty("redis.ip"), Integer.valueOf(SysConfig.getProperty("redis.port")))) {
            jedis.auth(SysConfig.getProperty("redis.pass"));
            jedis.select(Integer.valueOf(SysConfig.getProperty("redis.database")));
            // With now at 1000 and expire 51 the stored value is 1051; expire is in milliseconds.
            long value = System.currentTimeMillis() + expire;
            long status = jedis.setnx(key, String.valueOf(value));
            if (status == 1) {
                return true;
            }
            // The key already exists; its stored expiry decides whether the holder's lock can be
            // taken over.
            long oldExpireTime = Long.parseLong(jedis.get(key));
            if (oldExpireTime < System.currentTimeMillis()) {
                long newExpireTime = System.currentTimeMillis() + expire;
                // getSet writes the new expiry and returns the previous one; only if that still
                // equals the value just read did no other caller take over in between.
                long currentExpireTime = Long.parseLong(jedis.getSet(key, String.valueOf(newExpireTime)));
                if (currentExpireTime == oldExpireTime) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Deletes the key without checking who set it.
     */
    public static void unLock(String key) {
        Jedis jedis = new Jedis(SysConfig.getProperty("redis.ip"), Integer.valueOf(SysConfig.getProperty("redis.port")));
        jedis.auth(SysConfig.getProperty("redis.pass"));
        jedis.select(Integer.valueOf(SysConfig.getProperty("redis.database")));
        jedis.del(key);
        jedis.close();
    }

    @Override
    public void onSubscribe(String channel, int subscribedChannels) {
    }

    @Override
    public void onUnsubscribe(String channel, int subscribedChannels) {
    }

    @Override
    public void onPSubscribe(String pattern, int subscribedChannels) {
    }

    @Override
    public void onPUnsubscribe(String pattern, int subscribedChannels) {
    }

    @Override
    public void onPMessage(String pattern, String channel, String message) {
        System.out.println(pattern+"=" + channel+ "=" + message);
    }


    /**
     * Parses a sample entry into MessageDataVO and prints it, to check the JSON mapping.
     */
    public static void main(String[] args) {
        String s = "{\"bizId\":100000187,\"bizType\":\"DISPATCH_ITEM\",\"content\":\"您有一个#，#即将执行，执行时间#，操作完成后请即时反馈，谢谢！\",\"msgTypes\":[\"20\",\"21\",\"22\",\"23\"],\"title\":\"调度作业\",\"users\":[{\"account\":\"testuser\",\"createDept\":108,\"createTime\":1594113161000,\"createUser\":1123598821738675201,\"deptId\":\"1280429120647360514\",\"id\":1280429520316649473,\"isDeleted\":0,\"name\":\"测试用户\",\"password\":\"<password-hash>\",\"phone\":\"10000000000\",\"postId\":\"1123598817738675207\",\"realName\":\"测试用户\",\"roleId\":\"1274897841298427906\",\"sex\":1,\"status\":1,\"tenantId\":\"000000\",\"updateTime\":1594113161000,\"updateUser\":1123598821738675201}]}";
        MessageDataVO messageDataVO=JSON.parseObject(s,MessageDataVO.class);
        System.out.println(messageDataVO);
    }

}
