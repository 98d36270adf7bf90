/*
 * Stand-in for the Qupai recorder SDK: a recording session.
 */
package com.duanqu.qupai.engine.session;

public abstract class VideoSessionClient {
}
