package com.valdevel.smilville;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.anddev.andengine.engine.Engine;
import org.anddev.andengine.entity.text.Text;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * The game's start (README): Robolectric is the host that a tap on the icon would start. It
 * builds TsmActivity through create, start and resume, lets the engine's loop run for a second,
 * and prints what the first screen holds. Run it with -Dtest=StartGame; it is not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {
	@Test
	public void start() {
		TsmActivity activity = Robolectric.buildActivity(TsmActivity.class).create().start().resume().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

		Engine engine = ReflectionHelpers.getField(activity, "mEngine");
		SceneMain menu = ReflectionHelpers.getField(activity, "mSceneMain");
		String[] names = { "START", "EXIT", "CONTINUE", "COLORS", "BONUS" };
		System.out.println("Scene shown: " + (engine.getScene() == menu ? "main menu" : "not the main menu"));
		for (int i = 0; i < names.length; i++) {
			System.out.println("Button " + names[i] + ": " + (menu.mButton[i].isVisible() ? "shown" : "hidden"));
		}
		Text highScore = (Text) menu.getChild(TsmActivity.Layers.TEXT.ordinal()).getChild(0);
		System.out.println(highScore.getText());
	}
}
