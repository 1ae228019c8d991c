package cn.valnevel.app;

/**
 * 游戏启动 MIDlet
 */
public class GameMIDlet extends SoulMidlet {
}
