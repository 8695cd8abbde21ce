package unnamed;

public class Sound {
    public static boolean enabled;

    public static void preload(int channels) { }
    public static int loadClip(String name, int a, int b, boolean c) { return 0; }
    public static int loadTone(byte[] tone, int a, int b, boolean c) { return 0; }
    public static void play(int id, int loop) { }
    public static void stop(int id) { }
    public static void stopAll() { }
    public static void mute() { }
    public static void unmute() { }
    public static void reset() { }
}
