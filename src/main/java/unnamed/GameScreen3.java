/*
 * Runs a three-round event in two phases: a run along a ruler of numbered markers, where the
 * player must press the digit key matching each marker as it passes, and then a timed launch whose
 * flight distance is the score. The host calls handleKeys with a zero-terminated key array, update
 * once per frame (it returns false once finished), and paint to draw. A single integer state
 * drives everything: 0 intro, 1 and 2 one-second countdown steps, 3 running, 4 aiming, 5 flight, 6
 * waiting for the next round, 7 final results. Pausing freezes update and sends all keys to the
 * pause panels.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class GameScreen3 
{
	/**
	 * Key codes indexed by marker digit, so a marker holding 2 is answered by DIGIT_KEYS[2];
	 * markers only hold 1 to 3 or the finish value 10, which is never used as an index.
	 */
	private static final int[] DIGIT_KEYS =
	    {16, 32, 64, 128, 256, 512, 1024, 2048, 4096, 8192};
	
	/**
	 * Indexed with angle / 3, so its 31 entries cover angle 0 to 90; products with it are divided
	 * by 10000.
	 */
	private static final int cosTable[] =
	{
		10000,
		9986,
		9945,
		9877,
		9781,
		9659,
		9511,
		9336,
		9135,
		8910,
		8660,
		8387,
		8090,
		7771,
		7431,
		7071,
		6691,
		6293,
		5878,
		5446,
		5000,
		4540,
		4067,
		3584,
		3090,
		2588,
		2079,
		1564,
		1045,
		523,
		0
	};
	/**
	 * Paired with cosTable under the same index and the same 10000 divisor.
	 */
	private static final int sinTable[] =
	{
		0,
		523,
		1045,
		1564,
		2079,
		2588,
		3090,
		3584,
		4067,
		4540,
		5000,
		5446,
		5878,
		6293,
		6691,
		7071,
		7431,
		7771,
		8090,
		8387,
		8660,
		8910,
		9135,
		9336,
		9511,
		9659,
		9781,
		9877,
		9945,
		9986,
		10000
	};
	
	
	
	/**
	 * World position of the runner on the ruler, advanced only in state 3 and capped at 990.
	 */
	private int distance = 0;
	/**
	 * Distance before the latest update; handleKeys uses it to pick which marker a key press
	 * answers.
	 */
	private int prevDistance = 0;
	/**
	 * One marker every 60 world units, marker i at position i * 60; values are 1 to 3, and the
	 * last entry is always 10 (the finish marker).
	 */
	private int[] obstacles = new int[18];
	private int[] obstacleStates = new int[18]; /* 0 = none, 1 = ok, 2 = fail */
	private int state = 0;
	private int stateTimer = 0;
	/**
	 * Run speed in world units per second; +5 for each correct answer, -5 for each wrong or missed
	 * one, never below 70, reset to 85 for each round.
	 */
	private int speed = 85;
	/**
	 * Carries the part of speed * frameTime that did not make up a whole unit, so that slow speeds
	 * or short frames still add up; the other *Remainder fields play the same role for their
	 * values.
	 */
	private int speedRemainder = 0;
	/**
	 * Aiming angle, swept between 10 and 80 while in state 4.
	 */
	private int angle = 10;
	private int angleRemainder = 0;
	private boolean angleRising = true;
	/**
	 * Launch quality chosen from aiming time: 0 early (check icon, 110% power), 1 normal (no
	 * icon), 2 late (cross icon, 50% power).
	 */
	private int resultType;
	/**
	 * Number of landed throws; reaching 3 ends the event in state 7.
	 */
	private int round = 0;
	/**
	 * Largest offsetX at landing over all rounds; -1 until the first landing.
	 */
	private int bestHeight = -1;
	
	/**
	 * Horizontal flight distance in pixels since launch; in states 5 to 7 it also shifts the
	 * camera, so items fixed at the launch spot are drawn at screen centre minus offsetX.
	 */
	private int offsetX;
	private int offsetRemainder = 0;
	/**
	 * Screen y of the flying object; it decreases while velocityY is positive.
	 */
	private int ballY;
	private int ballYRemainder = 0;
	/**
	 * Flight velocities in pixels per second; velocityY is positive upward and loses 50 each
	 * second.
	 */
	private int velocityX;
	private int velocityY;
	private int velocityRemainder = 0;
	
	private AnimatedSprite ground;
	private AnimatedSprite groundStrip;
	private AnimatedSprite tickLine;
	private AnimatedSprite indicator;
	private AnimatedSprite digits;
	private AnimatedSprite unitLabel;
	private AnimatedSprite pointer;
	private AnimatedSprite shadow;
	private AnimatedSprite cannon;
	private AnimatedSprite crossIcon;
	private AnimatedSprite checkIcon;
	private AnimatedSprite hudBar;
	private AnimatedSprite tiles;
	private AnimatedSprite tickLabel;
	private AnimatedSprite finishLine;
	private AnimatedSprite scaleMarks;
	private AnimatedSprite[] lamps = new AnimatedSprite[2];
	private AnimatedSprite wheel;
	private AnimatedSprite[] flags = new AnimatedSprite[2];
	private AnimatedSprite barFrame;
	private boolean paused = false;
	/**
	 * True while the pause overlay shows the second (quit confirmation) panel instead of the first
	 * one.
	 */
	private boolean showingAlternate = false;
	private boolean finished = false;
	private boolean quit = false;
	private AnimatedSprite background;
	private Bubble introMessage;
	private Bubble alternateMessage;
	private Bubble resultMessage;
	private Bubble pauseMessage;
	
	/* Public interface */
	
	public GameScreen3()
	{
		Screen.resetTimer();
		
		this.ground = TrackAndFieldScreen.spriteFor((short)9);
		this.groundStrip = TrackAndFieldScreen.spriteFor((short)11);
		this.tickLine = TrackAndFieldScreen.spriteFor((short)12);
		this.indicator = TrackAndFieldScreen.spriteFor((short)30);
		this.digits = TrackAndFieldScreen.spriteFor((short)17);
		this.shadow = TrackAndFieldScreen.spriteFor((short)33);
		this.cannon = TrackAndFieldScreen.spriteFor((short)34);
		this.crossIcon = TrackAndFieldScreen.spriteFor((short)47);
		this.checkIcon = TrackAndFieldScreen.spriteFor((short)46);
		this.unitLabel = TrackAndFieldScreen.spriteFor((short)48);
		this.hudBar = TrackAndFieldScreen.spriteFor((short)6);
		this.pointer = TrackAndFieldScreen.spriteFor((short)31);
		this.tiles = TrackAndFieldScreen.spriteFor((short)10);
		this.barFrame = TrackAndFieldScreen.spriteFor((short)58);
		this.tickLabel = TrackAndFieldScreen.spriteFor((short)18);
		this.finishLine = TrackAndFieldScreen.spriteFor((short)32);
		this.scaleMarks = TrackAndFieldScreen.spriteFor((short)14);
		this.lamps[0] = TrackAndFieldScreen.spriteFor((short)53);
		this.lamps[1] = TrackAndFieldScreen.spriteFor((short)54);
		this.wheel = TrackAndFieldScreen.spriteFor((short)55);
		this.flags[0] = TrackAndFieldScreen.spriteFor((short)56);
		this.flags[1] = TrackAndFieldScreen.spriteFor((short)57);
		
		// Each marker gets 1, 2 or 3, because Math.abs(nextInt() % 3) is 0 to 2.
		for (int i = 0; i < this.obstacles.length; i++)
		{
			this.obstacles[i] = (Math.abs(Text.random.nextInt() % 3) + 1);
			this.obstacleStates[i] = 0;
		}
		
		// The finish value is drawn as a distinct tick and cannot be answered.
		this.obstacles[this.obstacles.length - 1] = 10;
		
		this.resultMessage = new Bubble();
		this.resultMessage.configureSoftKey(true, 121);
		
		this.pauseMessage = new Bubble();
		this.pauseMessage.configureSoftKey(false, -1);
		this.pauseMessage = null;
		
		this.background = TrackAndFieldScreen.spriteFor((short)52);
		this.introMessage = TrackAndFieldScreen.buildMedalPanel(142);
		this.alternateMessage = TrackAndFieldScreen.buildHeader();
	}
	
	/**
	 * Draws in painter's order, with later layers covering earlier ones: scenery, ruler, flying
	 * object, indicator, aim or result icon, score, message bars, pause overlay, then the soft-key
	 * bubbles.
	 */
	public void paint(Graphics g)
	{
		paintBackground(g);
		paintRuler(g);
		paintPointer(g);
		paintIndicator(g);
		paintTarget(g);
		paintScore(g);
		paintMessages(g);
		
		if (this.paused)
			paintPauseOverlay(g);
		
		// The soft-key bubbles are hidden on the final results screen, where any key ends the
		// event.
		if (this.state != 7 && this.resultMessage != null)
			this.resultMessage.draw(g);
		
		if (this.state != 7 && this.pauseMessage != null)
			this.pauseMessage.draw(g);
	}
	
	/**
	 * Draws parallax scenery: each layer scrolls at its own percentage of the camera position
	 * (scale marks at 53% and 60%, wheels at 65%, strip, lamps and flags at 70%, upper ground at
	 * 85%, lower ground at 100%), while the sky tiles stay fixed.
	 */
	private void paintBackground(Graphics g)
	{
		int height = Screen.screenHeight();
		int width = Screen.screenWidth();
		int modX = 0;
		int x = 0;
		int frame;
		int backgroundX;
		
		// The camera centres on the runner; during flight it also follows offsetX.
		if (this.state == 5 || this.state == 6 || this.state == 7)
			backgroundX = this.offsetX + this.distance - width / 2;
		else
			backgroundX = this.distance - width / 2;
		
		for (x = 0; x < width; x += this.tiles.width)
		{
			this.tiles.setPosition(x, 0);
			this.tiles.draw(g);
		}
		
		// The start offset must lie at or left of the screen edge for tiles to cover it. For a
		// positive position, -(a % p) lies in (-p, 0]. For a negative one, Java's % is negative,
		// so it is negated and then shifted by -p; for example a = -50 and p = 40 gives -(-10) -
		// 40 = -30.
		if (backgroundX > 0)
			modX = -((backgroundX * 53 / 100) % (5 * this.scaleMarks.width / 2));
		else
			modX = -((backgroundX * 53 / 100) % (5 * this.scaleMarks.width / 2)) - (5 * this.scaleMarks.width / 2);
		
		for (x = modX; x < width; x += 5 * this.scaleMarks.width / 2)
		{
			this.scaleMarks.setPosition(x, height - this.ground.height * 2 - this.groundStrip.height - this.scaleMarks.height);
			this.scaleMarks.draw(g);
		}
		
		if (backgroundX > 0)
			modX = -((backgroundX * 60 / 100) % (2 * this.scaleMarks.width));
		else
			modX = -((backgroundX * 60 / 100) % (2 * this.scaleMarks.width)) - (2 * this.scaleMarks.width);
		
		for (x = modX; x < width; x += 2 * this.scaleMarks.width)
		{
			this.scaleMarks.setPosition(x, height - this.ground.height * 2 - this.groundStrip.height - this.scaleMarks.height + 15);
			this.scaleMarks.draw(g);
		}
		
		if (backgroundX > 0)
		{
			modX = -((backgroundX * 65 / 100) % (2 * this.wheel.width));
			// Picks one of 8 wheel frames from the scrolled position, one frame per wheel spacing;
			// each further wheel to the right then uses the next frame, wrapping after 7.
			frame = (backgroundX * 65 / 100) % (16 * this.wheel.width) / (2 * this.wheel.width);
		}
		else
		{
			modX = -((backgroundX * 65 / 100) % (2 * this.wheel.width)) - (2 * this.wheel.width);
			// For negative positions the quotient ranges from -7 to 0, so adding 7 keeps the frame
			// within 0 to 7.
			frame = 7 + ((backgroundX * 65 / 100) % (16 * this.wheel.width) / (2 * this.wheel.width));
		}
		
		for (x = modX; x < width; x += 2 * this.wheel.width)
		{
			this.wheel.setFrame(frame);
			this.wheel.setPosition(x, height - this.ground.height * 2 - this.groundStrip.height - this.wheel.height);
			this.wheel.draw(g);
			
			if (++frame >= 8)
				frame = 0;
		}
		
		if (backgroundX > 0)
			modX = -(backgroundX * 70 / 100 % this.groundStrip.width); /* Draw groundStrip */
		else
			modX = -(backgroundX * 70 / 100 % this.groundStrip.width) - this.groundStrip.width; /* Draw groundStrip */
		
		for (x = modX; x < width; x += this.groundStrip.width)
		{
			this.groundStrip.setPosition(x, height - this.ground.height * 2 - this.groundStrip.height);
			this.groundStrip.draw(g);
		}
		
		if (backgroundX > 0)
			modX = -(backgroundX * 70 / 100) % (5 * this.lamps[0].width);
		else
			modX = -(backgroundX * 70 / 100) % (5 * this.lamps[0].width) - (5 * this.lamps[0].width);
		
		for (x = modX; x < width; x += 5 * this.lamps[0].width)
		{
			this.lamps[0].setPosition(x, height - this.ground.height * 2 - this.groundStrip.height + 15);
			this.lamps[0].draw(g);
		}
		
		
		if (backgroundX > 0)
			modX = -(backgroundX * 70 / 100) % (5 * this.lamps[0].width) - 2 * this.lamps[0].width;
		else
			modX = -(backgroundX * 70 / 100) % (5 * this.lamps[0].width) - (5 * this.lamps[0].width) - 2 * this.lamps[0].width;
		
		for (x = modX; x < width; x += 5 * this.lamps[0].width)
		{
			this.lamps[1].setPosition(x, height - this.ground.height * 2 - this.groundStrip.height+8);
			this.lamps[1].draw(g);
		}
		
		if (backgroundX > 0)
			modX = -(backgroundX * 70 / 100) % (4 * this.flags[0].width);
		else
			modX = -(backgroundX * 70 / 100) % (4 * this.flags[0].width) - (4 * this.flags[0].width);
		
		for (x = modX; x < width; x += 4 * this.flags[0].width)
		{
			this.flags[0].setPosition(x, height - this.ground.height * 2 - this.flags[0].height - 1);
			this.flags[0].draw(g);
		}
		
		if (backgroundX > 0)
			modX = -(backgroundX * 70 / 100) % (4 * this.flags[0].width) - 2 * this.flags[0].width;
		else
			modX = -(backgroundX * 70 / 100) % (4 * this.flags[0].width) - (4 * this.flags[0].width) - 2 * this.flags[0].width;
		
		for (x = modX; x < width; x += 4 * this.flags[0].width)
		{
			this.flags[1].setPosition(x, height - this.ground.height * 2 - this.flags[0].height - 1);
			this.flags[1].draw(g);
		}
		
		if (backgroundX > 0)
			modX = -(backgroundX * 85 / 100) % this.ground.width;
		else
			modX = -(backgroundX * 85 / 100) % this.ground.width - this.ground.width;
		
		for (x = modX; x < width; x += this.ground.width)
		{
			this.ground.setFrame(0);
			this.ground.setPosition(x, height - this.ground.height * 2);
			this.ground.draw(g);
		}
		
		if (backgroundX > 0)
			modX = -(backgroundX * 100 / 100) % this.ground.width;
		else
			modX = -(backgroundX * 100 / 100) % this.ground.width - this.ground.width;
		
		for (x = modX; x < width; x += this.ground.width)
		{
			this.ground.setFrame(1);
			this.ground.setPosition(x, height - this.ground.height);
			this.ground.draw(g);
		}
		
		// The finish line sits at world x 1050 minus its width. It is drawn once at its exact
		// screen position while its spot is on screen; after the camera passes it, it repeats
		// every 140 pixels. For example, with a width of 20 and a camera at 1000, it is drawn at
		// 30.
		if (backgroundX + width > 375 * 28 / 10 - this.finishLine.width)
		{
			if (backgroundX < 375 * 28 / 10 - this.finishLine.width)
				modX = (375 * 28 / 10 - this.finishLine.width) - backgroundX;
			else
				modX = ((375 * 28 / 10 - this.finishLine.width) - backgroundX * 100 / 100) % 140;
			
			for (x = modX; x < width; x += 140)
			{
				this.finishLine.setPosition(x, height - this.finishLine.height);
				this.finishLine.draw(g);
			}
		}
		
		// Top-right bar whose frame is the current lane.
		this.hudBar.setFrame(TrackAndFieldScreen.currentLane());
		this.hudBar.setPosition(Screen.screenWidth() - this.hudBar.width, 0);
		this.hudBar.draw(g);
	}
	
	/**
	 * Draws the ruler track, the take-off label and the marker digits with their check or cross
	 * results, using the same camera origin as paintBackground.
	 */
	private void paintRuler(Graphics g)
	{
		int height = Screen.screenHeight();
		int width = Screen.screenWidth();
		int start;
		int modX;
		
		if (this.state == 5 || this.state == 6 || this.state == 7)
			start = this.offsetX + this.distance - width / 2;
		else
			start = this.distance - width / 2;
		
		if (start > 0)
			modX = -((start) % this.tickLine.width);
		else
			modX = -((start) % this.tickLine.width) - this.tickLine.width;
		
		// The track tiles stop at world x 990, where running ends.
		for (; modX < width && start + modX < 990; modX += this.tickLine.width)
		{
			this.tickLine.setPosition(modX, height - this.ground.height * 2 + (this.ground.height * 2 - this.tickLine.height) / 2);
			this.tickLine.draw(g);
		}
		
		// The label stays at the take-off spot, so during flight it moves left as offsetX grows.
		if (this.state == 5 || this.state == 6 || this.state == 7)
			modX = (width - this.tickLabel.width) / 2 - this.offsetX;
		else
			modX = (width - this.tickLabel.width) / 2;
		
		this.tickLabel.setPosition(modX, this.tickLine.y + this.tickLine.height / 2 - this.tickLabel.height / 2);
		this.tickLabel.draw(g);
		
		// Only the markers that can fall on screen are visited, limited to the last array index.
		int modStart = start / (10 * 6);
		int modEnd = (start + width) / (10 * 6) + 1;
		
		if (modEnd >= this.obstacles.length)
			modEnd = this.obstacles.length - 1;
		
		// Screen x of marker start / 60. For example, start = -100 gives i = -1 at x = 40, which
		// is world -60; negative indices are skipped, but x still advances.
		int x = -(start % (10 * 6));
		
		for (int i = modStart; x < width + this.tickLine.width && i <= modEnd; i++, x += 10 * 6)
		{
			if (i < 0)
				continue;
			
			if (this.obstacles[i] == 10)
			{
				this.tickLine.setFrame(1);
				this.tickLine.setPosition(x - this.tickLine.width / 2, this.tickLine.y);
				this.tickLine.draw(g);
				this.tickLine.setFrame(0);
				
				// Redraws the label when the finish tick overlaps it, so the label stays in front.
				if (this.tickLabel.x + this.tickLabel.width > this.tickLine.x)
					this.tickLabel.draw(g);
			}
			else
			{
				this.digits.setFrame(this.obstacles[i]);
				this.digits.setPosition(x - this.digits.width / 2, this.tickLine.y + (this.tickLine.height - this.digits.height) / 2);
				this.digits.draw(g);
			
				if (this.obstacleStates[i] == 2)
				{
					int frameY = this.digits.y + (this.digits.height - this.crossIcon.height) / 2;
					this.crossIcon.setPosition(this.digits.x + (this.digits.width - this.crossIcon.width) / 2, frameY);
					this.crossIcon.draw(g);
				}
				else if (this.obstacleStates[i] == 1)
				{
					int frameY = this.digits.y + (this.digits.height - this.checkIcon.height) / 2;
					this.checkIcon.setPosition(this.digits.x + (this.digits.width - this.checkIcon.width) / 2, frameY);
					this.checkIcon.draw(g);
				}
			}
		}
	}
	
	/**
	 * Chooses the runner frame by state: standing in state 0, frame 6 while aiming, frame 7 after
	 * launch, and a cycle during the run.
	 */
	private void paintIndicator(Graphics g)
	{
		int frame = 0;
		
		if (this.state == 0)
			frame = 0;
		else if (this.state == 4)
			frame = 6;
		else if (this.state == 5 || this.state == 6 || this.state == 7)
			frame = 7;
		else
		{
			// Cycles once every 130 units, 26 units per frame; for example, distance 290 gives 30
			// / 26 = frame 1.
			frame = (this.distance % 130) / 26; /* Will go 0-4 */
			
			if (frame >= 5)
				frame = 4;
		}
		
		int x = 0;
		this.indicator.setFrame(frame);
		
		if (this.state == 5 || this.state == 6 || this.state == 7)
			x = (Screen.screenWidth() - this.indicator.width) / 2 - this.offsetX;
		else
			x = (Screen.screenWidth() - this.indicator.width) / 2;
		
		this.indicator.setPosition(x, this.tickLine.y + this.tickLine.height / 2 - this.indicator.height);
		this.indicator.draw(g);
	}
	
	/**
	 * While aiming, draws the launcher at the bottom centre with a yellow line of launcher width
	 * at the current angle; during flight, shows the launch-quality icon at the launch spot.
	 */
	private void paintTarget(Graphics g)
	{
		if (this.state == 4)
		{
			this.cannon.setPosition(Screen.screenWidth() / 2, Screen.screenHeight() - this.cannon.height - 2);
			this.cannon.draw(g);
			g.setColor(0xff, 0xff, 0x00);
			// The line starts at the launcher's bottom-left corner; screen y decreases upward, so
			// the sine part is subtracted.
			g.drawLine(
				this.cannon.x,
				this.cannon.y + this.cannon.height,
				this.cannon.x + (this.cannon.width * cosTable[this.angle / 3] / 10000),
				(this.cannon.y + this.cannon.height) - (this.cannon.width * sinTable[this.angle / 3] / 10000));
		}
		else if (this.state == 5)
		{
			AnimatedSprite target = null;
			
			if (this.resultType == 0)
				target = this.checkIcon;
			else if (this.resultType == 2)
				target = this.crossIcon;
			
			if (target != null)
			{
				// Offset by -offsetX, so the icon stays where the launch happened.
				target.setPosition(((Screen.screenWidth() + target.width) / 2) - this.offsetX, Screen.screenHeight() - 2 - this.cannon.height + (this.cannon.height - target.height) / 2);
				target.draw(g);
			}
		}
	}
	
	/**
	 * Shows offsetX / 28 as up to three digits with a unit label, centred near the top; a score of
	 * 0 or less shows nothing.
	 */
	private void paintScore(Graphics g)
	{
		if ((this.state == 5 || this.state == 6 || this.state == 7))
		{
			// For example, offsetX 3500 gives 125, drawn as the frames 1, 2 and 5.
			int score = this.offsetX / 28;
			int y = Screen.screenHeight() / 15;
			int x;
			
			if (score >= 100)
			{
				x = (Screen.screenWidth() - this.digits.width * 3 - this.unitLabel.width) / 2;
				this.digits.setFrame(score / 100);
				this.digits.setPosition(x, y);
				this.digits.draw(g);
				x += this.digits.width;
				
				this.digits.setFrame((score % 100) / 10);
				this.digits.setPosition(x, y);
				this.digits.draw(g);
				x += this.digits.width;
				
				this.digits.setFrame(score % 10);
				this.digits.setPosition(x, y);
				this.digits.draw(g);
				x += this.digits.width;
				
				this.unitLabel.setPosition(x, y + digits.height - this.unitLabel.height);
				this.unitLabel.draw(g);
			}
			else if (score >= 10)
			{
				x = (Screen.screenWidth() - this.digits.width * 2 - this.unitLabel.width) / 2;
				this.digits.setFrame((score % 100) / 10);
				this.digits.setPosition(x, y);
				this.digits.draw(g);
				x += this.digits.width;
				
				this.digits.setFrame(score % 10);
				this.digits.setPosition(x, y);
				this.digits.draw(g);
				x += this.digits.width;
				
				this.unitLabel.setPosition(x, y + digits.height - this.unitLabel.height);
				this.unitLabel.draw(g);
			}
			else if (score > 0)
			{
				x = (Screen.screenWidth() - this.digits.width * 1 - this.unitLabel.width) / 2;
				this.digits.setFrame(score % 10);
				this.digits.setPosition(x, y);
				this.digits.draw(g);
				x += this.digits.width;
				
				this.unitLabel.setPosition(x, y + digits.height - this.unitLabel.height);
				this.unitLabel.draw(g);
			}
		}
	}
	
	/**
	 * During flight the object stays at horizontal screen centre (the camera follows it), with
	 * frame 0 while rising faster than 10, frame 2 while falling faster than 10, and frame 1 near
	 * the apex; its shadow stays on the ground.
	 */
	private void paintPointer(Graphics g)
	{
		if (this.state == 5 || this.state == 6 || this.state == 7)
		{
			if (this.velocityY > 10)
				this.pointer.setFrame(0);
			else if (this.velocityY < -10)
				this.pointer.setFrame(2);
			else
				this.pointer.setFrame(1);
			
			this.pointer.setPosition((Screen.screenWidth() - this.pointer.width) / 2, this.ballY - this.pointer.height / 2);
			this.shadow.setPosition(this.pointer.x - 7, Screen.screenHeight() - this.ground.height - this.shadow.height / 2);
			this.shadow.draw(g);
			this.pointer.draw(g);
		}
		else if (this.state == 4)
		{
			this.pointer.setFrame(0);
			// Before launch it sits at the same point where state 5 starts the flight, so
			// launching shows no jump.
			this.pointer.setPosition(((Screen.screenWidth() - this.indicator.width - this.pointer.width) / 2) + 14, this.indicator.y + 25 - this.pointer.height / 2);
			this.pointer.draw(g);
		}
	}
	
	/**
	 * Shows up to three text lines for the current state as full-width bars stacked around a third
	 * of the screen height; -1 marks an empty line. No text is drawn while paused or during
	 * flight.
	 */
	private void paintMessages(Graphics g)
	{
		if (this.paused)
			return;
		
		int[] messages = {-1, -1, -1};
		int stringId = -1;
		
		if (this.state == 0)
		{
			// The intro title depends on the round: 132, 133 or 134 for rounds 0 to 2.
			switch (this.round)
			{
			case 0:
				stringId = 132;
				break;
			case 1:
				stringId = 133;
				break;
			case 2:
				stringId = 134;
				break;
			}
			
			messages[0] = stringId;
			messages[1] = 124;
			
			// Languages 1 and 2 get an extra line of text.
			if (TrackAndFieldScreen.language == 1 || TrackAndFieldScreen.language == 2)
				messages[2] = 125;
		}
		else if (this.state == 1)
			messages[0] = 126;
		else if (this.state == 2)
			messages[0] = 127;
		else if (this.state == 3 && this.stateTimer < 1000)
			messages[0] = 128;
		else if (this.state == 4)
		{
			messages[0] = 130;
			
			if (TrackAndFieldScreen.language == 1 || TrackAndFieldScreen.language == 2)
				messages[1] = 131;
		}
		else if (this.state == 6)
			messages[0] = 123;
		else if (this.state == 7)
		{
			messages[0] = 129;
			messages[1] = 123;
		}
		
		for (int i = 0; i < 3; i++)
		{
			if (messages[i] == -1)
				continue;
			
			int y;
			
			// Row 0 sits one bar height above the middle row and row 2 one bar height below it.
			if (i == 0)
				y = Screen.screenHeight() / 3 - this.barFrame.height - 1;
			else if (i == 1)
				y = Screen.screenHeight() / 3;
			else
				y = Screen.screenHeight() / 3 + this.barFrame.height + 1;
			
			Text.setFont(0);
			int width = Text.stringWidth(Screen.data, TrackAndFieldScreen.recordOffset(messages[i]));
			int height = Text.fontHeight(0);
			// Each bar is a left cap (frame 0), repeated middle pieces (frame 1) and a right cap
			// (frame 2) drawn over them at the right edge; the text is centred on top.
			this.barFrame.setFrame(0);
			this.barFrame.setPosition(0, y + height / 2 - this.barFrame.height / 2);
			this.barFrame.draw(g);
			
			this.barFrame.setFrame(1);
			
			for (int x = this.barFrame.width; x < Screen.screenWidth(); x += this.barFrame.width)
			{
				this.barFrame.setPosition(x, y + height / 2 - this.barFrame.height / 2);
				this.barFrame.draw(g);
			}
			
			this.barFrame.setFrame(2);
			this.barFrame.setPosition(Screen.screenWidth() - this.barFrame.width, y + height / 2 - this.barFrame.height / 2);
			this.barFrame.draw(g);
			
			Text.drawString(
				g,
				Screen.data,
				TrackAndFieldScreen.recordOffset(messages[i]),
				(Screen.screenWidth() - width) / 2,
				y,
				0,
				Graphics.LEFT | Graphics.TOP);
		}
	}
	
	/**
	 * Covers the whole screen with background tiles, then draws whichever pause panel is active.
	 */
	private void paintPauseOverlay(Graphics g)
	{
		if (!this.paused)
			return;
		
		int height = Screen.screenHeight();
		int width = Screen.screenWidth();

		for (int i = 0; i < width; i += this.background.width)
			for (int j = 0; j < height; j += this.background.height)
			{
				this.background.setPosition(i, j);
				this.background.draw(g);
			}
		
		if (this.showingAlternate)
			this.alternateMessage.draw(g);
		else
			this.introMessage.draw(g);
	}
	
	/**
	 * Handles each key until the 0 entry, so the array must hold a 0 after its last key. The keys
	 * 4194304, 16777216 and 8388608 act as pause and resume, and 2097152 moves through the quit
	 * panel.
	 */
	public void handleKeys(int keys[])
	{
		for (int i = 0; keys[i] != 0; i++)
		{
			if (this.paused)
			{
				// While paused, soft-key presses on the second panel go back to the first panel
				// and 2097152 quits; on the first panel they resume and 2097152 opens the second
				// panel.
				this.introMessage.consumeKey(keys[i]);
				
				if (this.showingAlternate)
				{
					if (keys[i] == 4194304 || keys[i] == 16777216 || keys[i] == 8388608)
					{
						this.showingAlternate = false;
						this.resultMessage.configureSoftKey(true, 51);
						this.pauseMessage.configureSoftKey(false, 69);
					}
					else if (keys[i] == 2097152)
						finish(true);
				}
				else
				{
					if (keys[i] == 4194304 || keys[i] == 16777216 || keys[i] == 8388608)
					{
						this.paused = false;
						this.resultMessage.configureSoftKey(true, 121);
						this.pauseMessage.configureSoftKey(false, -1);
						this.pauseMessage = null;
					}
					else if (keys[i] == 2097152)
					{
						this.showingAlternate = true;
						
						this.resultMessage.configureSoftKey(true, 54);
						this.pauseMessage.configureSoftKey(false, 53);
					}
				}
				
				// Only the first key is handled while paused; any later keys in the array are
				// dropped.
				return;
			}
			
			// Pause is blocked in state 6, so there any key, soft keys included, starts the next
			// round.
			if ((keys[i] == 4194304 || keys[i] == 16777216 || keys[i] == 8388608) && this.state != 6)
				pause();
			
			// In the intro, key 512 starts the countdown.
			if (this.state == 0 && keys[i] == 512)
			{
				this.state = 1;
				this.stateTimer = 0;
				TrackAndFieldScreen.playSound(TrackAndFieldScreen.soundMenu);
			}
			else if (this.state == 3)
			{
				// The key answers the nearest marker; markers sit 60 apart and each window spans
				// ±30. For example, prevDistance 95 gives (95 + 30) / 60 = marker 2 at 120.
				int index = (this.prevDistance + 10 * 3) / (10 * 6);
				
				// The finish entry and obstacles already answered cannot be scored again. The
				// finish check also keeps DIGIT_KEYS from being indexed with 10.
				if (index < this.obstacles.length && this.obstacles[index] != 10 && this.obstacleStates[index] == 0)
				{
					if (keys[i] == DIGIT_KEYS[this.obstacles[index]]
					   && this.obstacleStates[index] == 0)
					{
						this.speed += 5;
						this.obstacleStates[index] = 1;
					}
					else if (keys[i] != 4194304 && keys[i] != 16777216 && keys[i] != 8388608)
					{
						// Any other key except the pause keys counts as a wrong answer; the pause
						// keys are excluded because the same press has just opened the pause
						// panel.
						this.obstacleStates[index] = 2;
						
						this.speed -= 5;
						
						if (this.speed < 70)
							this.speed = 70;
						
						Sound.stop(TrackAndFieldScreen.soundPop);
						
						TrackAndFieldScreen.playSound(TrackAndFieldScreen.soundCheer);
					}
				}
			}
			else if (this.state == 4)
			{
				// Either 512 or 65536 launches at the current angle.
				if (keys[i] == 512 || keys[i] == 65536)
				{
					this.state = 5;
					this.offsetX = 0;
					this.ballY = this.indicator.y + 25 - this.pointer.height / 2;
					int velocity;
					
					// Launch quality depends on time spent aiming: up to 1314 ms is early, over
					// 5257 ms is late.
					if (this.stateTimer <= 1314)
					{
						velocity = (this.speed * 2) * 110 / 100;
						this.resultType = 0;
						TrackAndFieldScreen.playSound(TrackAndFieldScreen.soundTick);
					}
					else if (this.stateTimer > 5257)
					{
						velocity = (this.speed * 2) * 50 / 100;
						this.resultType = 2;
					}
					else
					{
						velocity = this.speed * 2;
						this.resultType = 1;
					}
					
					// For example, speed 85 with an early launch gives 170 * 110 / 100 = 187; at
					// angle 45 (index 15, value 7071), both components are 187 * 7071 / 10000 =
					// 132.
					this.velocityX = (velocity * cosTable[this.angle / 3]) / 10000;
					this.velocityY = (velocity * sinTable[this.angle / 3]) / 10000;
					this.stateTimer = 0;
				}
			}
			else if (this.state == 6)
			{
				// Resets the run for the next round with fresh random markers; round, bestHeight
				// and offsetX are kept.
				this.state = 0;
				this.stateTimer = 0;
				this.distance = 0;
				this.prevDistance = 0;
				this.speedRemainder = 0;
				this.speed = 85;
				this.angle = 0;
				this.angleRemainder = 0;
				this.angleRising = true;
				Sound.reset();
				
				for (int j = 0; j < this.obstacles.length; j++)
				{
					this.obstacles[j] = (Math.abs(Text.random.nextInt() % 3) + 1);
					this.obstacleStates[j] = 0;
				}
				
				this.obstacles[this.obstacles.length - 1] = 10;
			}
			else if (this.state == 7)
				finish(false);
		}
	}
	
	/**
	 * Advances the current state by the frame time and returns false once the event has finished.
	 */
	public boolean update()
	{
		// While paused, no time passes, so countdowns, the run and the flight all freeze.
		if (this.paused)
			return !this.finished;
		
		this.stateTimer += Screen.frameTime;
		
		if (this.state == 1)
		{
			if (this.stateTimer > 1000)
			{
				this.state = 2;
				this.stateTimer = 0;
				TrackAndFieldScreen.playSound(TrackAndFieldScreen.soundMenu);
			}
		}
		else if (this.state == 2)
		{
			if (this.stateTimer > 1000)
			{
				this.state = 3;
				this.stateTimer = 0;
				Sound.stop(TrackAndFieldScreen.soundMenu);
				TrackAndFieldScreen.playSound(TrackAndFieldScreen.soundPop);
			}
		}
		else if (this.state == 3)
		{
			this.prevDistance = this.distance;
			
			// For example, speed 85 and frameTime 50 give 4250, which adds 4 units and carries
			// 250; the next frame adds (4250 + 250) / 1000 = 4 and carries 500.
			this.distance += (this.speed * Screen.frameTime + this.speedRemainder) / 1000;
			this.speedRemainder = (this.speed * Screen.frameTime + this.speedRemainder) % 1000;
			
			// Reaching 990 ends running and starts aiming.
			if (this.distance > 990)
			{
				this.distance = 990;
				this.state = 4;
				this.stateTimer = 0;
				this.offsetX = -this.indicator.width;
				this.ballY = this.indicator.y + 32;
			}
			
			// The marker whose ±30 window has just closed; if it is still unanswered, it is marked
			// a miss. For example, distance 95 gives 2 - 1 = marker 1 at 60. The 990 cap keeps
			// this index at 16 or lower, so the finish entry 17 is never marked.
			int index = (this.distance + 10 * 3) / (10 * 6) - 1;
			
			if (index >= 0 && this.obstacleStates[index] == 0)
			{
				this.obstacleStates[index] = 2;
				this.speed -= 5;
				
				if (this.speed < 70)
					this.speed = 70;
			}
		}
		else if (this.state == 4)
		{
			if (this.angleRising)
			{
				// The angle moves 46 per second and bounces off the limits; for example,
				// overshooting to 83 reflects to 77 and turns the sweep downward.
				this.angle += (46 * Screen.frameTime + this.angleRemainder) / 1000;
				this.angleRemainder = (46 * Screen.frameTime + this.angleRemainder) % 1000;
				
				if (this.angle > 80)
				{
					this.angle = 80 - (this.angle - 80);
					this.angleRising = false;
				}
			}
			else
			{
				this.angle -= (46 * Screen.frameTime + this.angleRemainder) / 1000;
				this.angleRemainder = (46 * Screen.frameTime + this.angleRemainder) % 1000;
				
				if (this.angle < 10)
				{
					this.angle = 10 + (10 - this.angle);
					this.angleRising = true;
				}
			}
		}
		else if (this.state == 5)
		{
			// Moves the object by its velocities with remainder carry until it reaches ground
			// level, which is fixed at the ground top minus half the object height.
			if (this.ballY < Screen.screenHeight() - this.ground.height - this.pointer.height / 2)
			{
				this.offsetX += (this.velocityX * Screen.frameTime + this.offsetRemainder) / 1000;
				this.offsetRemainder = (this.velocityX * Screen.frameTime + this.offsetRemainder) % 1000;
				this.ballY -= (this.velocityY * Screen.frameTime + this.ballYRemainder) / 1000;
				this.ballYRemainder = (this.velocityY * Screen.frameTime + this.ballYRemainder) % 1000;
				// Gravity: velocityY drops by 50 per second; because Java's % keeps the dividend's
				// sign, the negative remainders carry correctly.
				this.velocityY += (-50 * Screen.frameTime + this.velocityRemainder) / 1000;
				this.velocityRemainder = (-50 * Screen.frameTime + this.velocityRemainder) % 1000;
				
				// On landing the object is snapped to the ground, the best offset is updated and
				// the round is counted.
				if (this.ballY >= Screen.screenHeight() - this.ground.height - this.pointer.height / 2)
				{
					this.ballY = Screen.screenHeight() - this.ground.height - this.pointer.height / 2;
					
					if (this.offsetX > this.bestHeight)
					{
						this.bestHeight = this.offsetX;
					}
					
					this.round++;
					
					if (this.round >= 3)
					{
						this.state = 7;
						this.stateTimer = 0;
					}
					else
					{
						this.state = 6;
						this.stateTimer = 0;
					}
				}
			}
			else
				this.ballY = Screen.screenHeight() - this.ground.height - this.pointer.height / 2;
		}
		
		return !this.finished;
	}
	
	/**
	 * Marks the event finished so update returns false, records whether the player quit, and
	 * clears both soft-key labels.
	 */
	private void finish(boolean quit)
	{
		this.finished = true;
		this.quit = quit;
		
		if (this.resultMessage != null)
			this.resultMessage.configureSoftKey(true, -1);
		
		if (this.pauseMessage != null)
			this.pauseMessage.configureSoftKey(false, -1);
	}
	
	public boolean hasQuit()
	{
		return this.quit;
	}
	
	/**
	 * Uses the same divisor of 28 as the on-screen score; before any landing, -1 / 28 truncates to
	 * 0.
	 */
	public int getBestScore()
	{
		return this.bestHeight / 28;
	}
	
	/**
	 * Does nothing if already paused; otherwise it sets the pause soft keys, creating the pause
	 * bubble if it was dropped on resume.
	 */
	public void pause()
	{
		if (!this.paused)
		{
			this.paused = true;
			this.resultMessage.configureSoftKey(true, 51);
			
			if (this.pauseMessage == null)
				this.pauseMessage = new Bubble();
			this.pauseMessage.configureSoftKey(false, 69);
		}
	}

}
