package velvitix.onesixfun.orm.entity;

import velvitix.onesixfun.annotation.AndroidPersistable;

/**
 * 附近的人动态
 * 
 */
@AndroidPersistable
public class NearbyActivity extends GameActivity {

}
