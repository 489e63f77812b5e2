package com.mellevia.sdk.moduel.web;

/**
 * 等级控制状态，保存在 SdkSession 中。
 */
public class LevelEntry {
}
