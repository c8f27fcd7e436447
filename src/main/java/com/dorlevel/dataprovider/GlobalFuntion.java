/*
 * One shared pool of five threads; further tasks wait in its unbounded queue.
 */
package com.dorlevel.dataprovider;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 全局线程池：http 请求、按键音、工具类的后台任务都在这里执行
 */
public class GlobalFuntion {

	public static final ExecutorService fixedThreadPool = Executors.newFixedThreadPool(5);
}
