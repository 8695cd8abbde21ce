package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {
    @Test
    public void splashThenTitleThenLanguages() {
        Game.start();
        Game.waitForSmode(3);
        assertEquals("English", Game.text(0));
    }
}
