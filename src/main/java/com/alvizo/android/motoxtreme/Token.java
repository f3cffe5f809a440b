package com.alvizo.android.motoxtreme;

/**
 * A sprite that the bike collects by touching it. Every token of a level is listed in tokens; a
 * counted token (a coin) must be collected before the finish counts.
 */
public class Token extends GLSprite {
	public static Token[] tokens = new Token[0];
	public static int tokensLeft;
	private static int registered;

	private final boolean counted;
	protected final SoundManager soundmanager;

	/**
	 * Makes room for count tokens and forgets the tokens of the level before.
	 */
	public static void init(int count) {
		tokens = new Token[count];
		registered = 0;
		tokensLeft = 0;
	}

	public Token(int[] resourceId, boolean counted, SoundManager soundManager) {
		super(resourceId);
		this.counted = counted;
		this.soundmanager = soundManager;
		tokens[registered++] = this;
		if (counted) {
			tokensLeft++;
		}
	}

	/**
	 * A visible token within r + collisionRadius of (x, y) is hit and hides; a counted one then
	 * plays sound 0 and is no longer left.
	 */
	public boolean CheckCollision(double x, double y, double r) {
		double dx = x - this.x;
		double dy = y - this.y;
		double reach = r + collisionRadius;
		if (!visable || dx * dx + dy * dy >= reach * reach) {
			return false;
		}
		visable = false;
		if (counted) {
			tokensLeft--;
			soundmanager.playSound(0);
		}
		return true;
	}

	/**
	 * Keeps the token where it stands, shows it again and gives a collected coin back.
	 */
	@Override
	public void Reset() {
		double keepX = x;
		double keepY = y;
		if (counted && !visable) {
			tokensLeft++;
		}
		super.Reset();
		x = keepX;
		y = keepY;
	}
}
