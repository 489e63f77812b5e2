/*
 * Three public fields set directly by the parser, with no checks made here.
 */
package com.mellevia.sdk.moduel.init;

/**
 * 资源信息：来源ID、用户ID和资源版本号，由 XmlUtil 从 xml 解析。
 */
public class SourceInfo {
    public int sourceId;
    public String userId;
    public float version;
}
