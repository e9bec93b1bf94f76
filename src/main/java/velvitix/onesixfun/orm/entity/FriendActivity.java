package velvitix.onesixfun.orm.entity;

import velvitix.onesixfun.annotation.AndroidPersistable;

/**
 * 好友动态
 * 
 */
@AndroidPersistable
public class FriendActivity extends GameActivity {

}
