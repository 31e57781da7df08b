/*
 * Runs every stage object, from the hero, allies and enemies to projectiles, effects, drops, gates
 * and room triggers, on actors taken from Display's fixed pool. init builds one from a map record;
 * spawn takes a free actor and calls activate, which sets team, stats and role by kind. Each
 * update steers by input or AI, then checkCollisions settles hits through tryHit, and resolveTiles
 * and clampToRoom block movement. draw renders the actor and advances its animation, so animDone
 * is set while drawing and read by update. hero, leftAlly, rightAlly, the combo and death counters
 * and the bounds buffers are static and shared by all actors.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class Actor {

	/**
	 * Set by activate for a kind 5 actor that is not inactive. Enemies choose it as a chase
	 * target, allies fall back to following it, and several party-wide checks compare against it.
	 */
	static Actor hero;
	/**
	 * Set by activate for a kind 6 actor, and cleared when its death chain ends or
	 * Display.leftAllyGone is raised. chooseTargetAi aims it about 19 pixels to the right of
	 * whatever it follows.
	 */
	static Actor leftAlly;
	/**
	 * Set by activate for a kind 3 actor and cleared like leftAlly, through Display.rightAllyGone.
	 * It aims about 19 pixels to the left of whatever it follows.
	 */
	static Actor rightAlly;
	private Actor owner;

	/**
	 * Combat numbers. Enemies get a fresh PlayerStats in activate and allies are re-bound to
	 * Display.units each tick. Children and effects share their spawner's object, so a
	 * projectile's hits use the spawner's attack, magicAttack and rates.
	 */
	PlayerStats stats;
	private int idleTimer = 50;
	/**
	 * Pool identity; -1 means free. init refuses an actor whose id is not negative, and release
	 * sets it back to -1. It also chooses this actor's bit in an attacker's hitMask.
	 */
	int id;
	/**
	 * Map record this actor came from, or -1 for spawned actors. releaseSelf(true) and cutscene
	 * handling set bit 1024 in Display.objFlags for it.
	 */
	int slotIndex;
	private int cooldownTimer;
	FrameSet frames;
	/**
	 * Current animation sequence, an index into the FrameSet tables. For party kinds it also
	 * encodes combo steps (34..38) and skill steps derived from the gold, silver and copper
	 * levels.
	 */
	int sequence;
	/**
	 * Combo step that last finished, so that continueCombo and startAllyAttack can play lastFrame
	 * + 1 as the next hit.
	 */
	private int lastFrame;
	/**
	 * Opened when most combo steps end and held until hitCounter reaches 5. Within that window
	 * another attack press continues the chain instead of restarting at sequence 34.
	 */
	private boolean attackPending;
	private int hitCounter;
	/**
	 * Per-record values read by init. Gates (kind 20) read params[5] as a linked map slot; room
	 * triggers (kind 37) read params[0] as the kill quota and params[1..4] as exit slots.
	 */
	short[] params;
	boolean flipY;
	boolean flipX;
	/**
	 * Behaviour state; its entry in stateEntryFlags becomes the flag set in setState. States 0..4
	 * are idle and walking, 5 combo, 8 and 9 hit stun, 10..27 skills, 28 dying, 32 pause, 33..45
	 * enemy attacks and 36 knockdown.
	 */
	int state;
	// positions are fixed point, 8 fractional bits
	int posX;
	int posY;
	/**
	 * Fixed-point value from the frame speed table. Walking actors add it to the position each
	 * tick in stepMovement; free-moving projectiles add it to accumX instead, so there it acts as
	 * an acceleration.
	 */
	private int velocityX;
	private int velocityY;
	/**
	 * Per-tick fixed-point step of projectiles and kinematic effects, which add it to posX and
	 * then grow it by velocityX. Kinds 15 and 22..28 move five times this step horizontally.
	 */
	private int accumX;
	private int accumY;
	/**
	 * Copy taken by saveVelocity. pushOutX and pushOutY cut velocity down in 15-pixel chunks, and
	 * restoreVelocity must put the frame speed back afterwards.
	 */
	private int savedVelX;
	private int savedVelY;
	/**
	 * Added to the pixel Y to form the draw-order key layer. A negative map value -n is stored as
	 * 340 + n, and effects use 340, 341, 360 or 680 to sit above units.
	 */
	int depth;
	/**
	 * Index into Display.tiles and the behaviour selector in update, activate and checkCollisions.
	 * -1 marks a bare actor from init with a negative slot, which activate leaves alone.
	 */
	int kind;
	int tickCount;
	private int pathIndex;
	/**
	 * Holds the four signed box bytes that getBounds copies from frame data before widening them
	 * to shorts.
	 */
	private static byte[] scratchBytes = new byte[4];
	/**
	 * Ticks the current frame has been shown; advanceFrame moves on when this reaches frameLength.
	 */
	private int frameTick;
	private int frameLength;
	/**
	 * Frame to draw and to read boxes from; getBounds reads frame data at frameIndex * 12.
	 */
	private int frameIndex;
	/**
	 * Position in the current sequence's frame list; it is -1 right after the sequence finishes.
	 */
	private int loopIndex;
	/**
	 * Set by advanceFrame when the last frame of the sequence has run, and cleared only by
	 * setFrame, so update uses it to leave attack and reaction states.
	 */
	boolean animDone;
	private int animTicks;
	private byte attackCooldown = 0;
	/**
	 * Pool index of an actor attached to this one, or -1. draw moves that actor onto this one
	 * while empowered, and it is released when an empowered enemy dies.
	 */
	private int ownerSlot;
	private static int deathShadowY = 0;
	/**
	 * Selects the keyframe track in Display.spriteFrameData for the current room that drives this
	 * actor in tickEvents. activate sets it to -1 on a cutscene actor that is being replaced.
	 */
	int dataIndex;
	/**
	 * Keyframe record tickEvents last settled on. It walks forward or back to bracket
	 * Display.eventFrame, so the clock can also move backwards.
	 */
	int keyIndex = 0;
	/** Draw order key, (posY >> 8) + depth, set by Display.drawBackdrop on every frame. */
	int layer;
	/**
	 * Raised when a keyframe starts an event. Until resetAll clears it, tickEvents does nothing
	 * for any actor, and allies are not removed through the gone flags.
	 */
	static boolean soundPlayed = false;
	/**
	 * Shared [left, top, right, bottom] pixel boxes. boundsBuf and ownBounds are overwritten by
	 * most getBounds calls in this class, so a value must be used before the next such call.
	 */
	static short[] boundsBuf = new short[4];
	static short[] ownBounds = new short[4];
	/**
	 * Scratch boxes for foot strips: footBuf inside getFootBounds, bufOther for this actor's strip
	 * or a candidate's, and bufSelf for the other side of a distance check.
	 */
	private static short[] footBuf = new short[4];
	private static short[] bufOther = new short[4];
	private static short[] bufSelf = new short[4];
	private int ticksAlive;
	/**
	 * -1 for none, 0 for the party and its projectiles, 1 for enemies and theirs. isHostileTo
	 * treats 0 and 1 as opponents, and spawnChild copies the value.
	 */
	byte team = -1;
	/**
	 * Marks an actor acting as an attack effect rather than a unit. It gets no shadow and skips
	 * the AI branch of update, tryHit uses magicAttack and evasion for it, and it hits each target
	 * once via hitMask. As a target it is ignored by hit handling.
	 */
	private boolean inactive = false;
	/**
	 * When true, tryHit still shows damage but never lowers HP or kills. activate sets it for
	 * allies entering the story trigger room.
	 */
	private boolean invulnerable = false;
	static byte mode = 0;
	// flag set applied when entering each state
	private static int[] stateEntryFlags = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2, 2, 2, 2, 2, 2, 34, 34, 34, 34, 34, 34,
			34, 34, 34, 34, 34, 34, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
	/**
	 * Bit set: 1 skips tile movement and makes the actor ignored as a target, 2 unhittable, 4
	 * given to kind 16, 8 enemy projectile, 16 party projectile, 32 cannot hit.
	 */
	private int flags;
	static boolean gameOver = false;
	/**
	 * Set while an enemy is in state 45; together with counters[0] equal to 1 it stops hero input.
	 */
	private static boolean victory = false;
	/**
	 * Pixel offset applied right and up when the hero's sequence 37 and first-skill steps spawn a
	 * kind 22 projectile.
	 */
	private static int spawnOffset = 0;
	/**
	 * Ring offsets per tier and step as {dx, dy} pixels. Hero skill states 16..20 walk through the
	 * eight steps of tier 1, one per tick with a hit box.
	 */
	private static byte[][][] attackPatterns = {
			{ { -20, -60 }, { -42, -50 }, { 42, -50 }, { 0, -42 }, { 20, -60 }, { -42, -50 }, { 42, -50 }, { 0, -42 } },
			{ { -40, -70 }, { -62, -50 }, { 62, -50 }, { 20, -42 }, { 40, -60 }, { -62, -50 }, { 62, -50 }, { 20, -42 } },
			{ { -60, -80 }, { -82, -50 }, { 82, -50 }, { 40, -42 }, { 60, -60 }, { -82, -50 }, { 82, -50 }, { 40, -42 } } };
	/**
	 * Step in attackPatterns. It is incremented before use, wrapped to 0 after 7, and reset when
	 * the skill ends.
	 */
	private static int patternIndex = 0;
	private boolean moved;
	/**
	 * Whether the last enemy this actor hit was empowered. With phase above 0 and an empowered
	 * target, the stagger reaction then waits on pendingTarget.
	 */
	private boolean hitEmpowered = false;
	private static byte cooldownCount = 0;
	static byte phase;
	static int clock;
	private static int[] counters = new int[3];
	/**
	 * AI tuning value. It widens the enemy attack range in chaseTarget and the flee distance, and
	 * sets the ally attack distance in chooseTargetAi. The value 90 switches an ally to skill use
	 * in startAllyAttack, and some enemy kinds pass it to PlayerStats.
	 */
	private short thinkDelay;
	/**
	 * AI modes: fleeing backs away from the target, engaging turns and steps once before
	 * attacking, chasing marks an enemy that has a target.
	 */
	private boolean fleeing = false;
	private boolean engaging = false;
	private boolean chasing = false;
	/**
	 * Ticks an enemy spent closer than its attack range minus 10. At 10 it attacks anyway, and
	 * from 5 on it answers a hit with an attack.
	 */
	private short stuckCount = 0;
	private static int pendingTarget = -1;
	/**
	 * Pool index in Display.actors of the current target, or -1. It is cleared when the target
	 * dies, a room is cleared or AI is frozen.
	 */
	private int targetIndex = -1;
	/**
	 * Bit 0x200 requests an attack and is tested through the mask 1049088, which contains it.
	 * moveFlags holds 1 up, 2 down, 4 left and 8 right, as set by the AI.
	 */
	private int steerFlags;
	private int moveFlags;
	/**
	 * Tile column or row where the last scanTilesX or scanTilesY started; pushOutX and pushOutY
	 * measure offsets into grid from it.
	 */
	private static int scanStart;
	/**
	 * Tile scan result with one line per scanned row or column and five cells outward from
	 * scanStart. Each cell is -1 for passable, 15 beyond the map edge, or the collision value.
	 */
	private static byte[][] grid;
	/**
	 * Id of the spawning actor, or -1. checkCollisions ignores parent-child pairs, and AI skips
	 * its own children.
	 */
	private int parentId = -1;
	/**
	 * Set by checkFlashFrame when a marked frame plays, and cleared by drawBackdrop after it draws
	 * Display.backImage once.
	 */
	static boolean cinematic = false;
	/**
	 * Hero hits counted in checkCollisions. It is reset when 20 hero updates pass without a hit or
	 * when the hero is hurt, and copied to Scene.bestCombo when higher.
	 */
	static short comboCount = 0;
	private static short idleCounter = 0;
	/**
	 * Bit 1 << id for each target a piercing attacker has hit. Java keeps only the low five bits
	 * of the shift count, so ids 32 apart share a bit.
	 */
	private int hitMask = 0;
	/**
	 * Id of the empowered enemy last hit without dying; draw shows a health bar only for that
	 * actor.
	 */
	private static int lastStruckId;
	/**
	 * Set to 10 when a party member is hurt. While nonzero it is skipped as a target in
	 * checkCollisions, and it counts down once per party update.
	 */
	private byte stunTicks = 0;
	/**
	 * Set while the hero's projected foot strip overlaps this actor in checkSolid, so the tick the
	 * hero leaves can release a gate's linked actor.
	 */
	private boolean touchedByHero = false;
	/**
	 * Set by tryHit and read by checkCollisions right after, to choose effect kind 21 over 34.
	 */
	private static boolean isCritical;
	/**
	 * Tick limit of each hero death phase, indexed by deathPhase; deathPhase and deathTick track
	 * progress through them in tickDeath.
	 */
	private static byte[] deathTimes = new byte[30];
	private static byte deathPhase = 0;
	private static byte deathTick = 0;
	/**
	 * Raised when the hero dies without a revive item. While a phase runs, isDeathPending stops
	 * updates and animation.
	 */
	static boolean dying = false;
	/**
	 * Stops enemy target selection, ignores hero input and skips hit handling in checkCollisions;
	 * activate clears it.
	 */
	static boolean lockedAi = false;
	/**
	 * Set when a room-clear trigger (kind 37) opens its exits; the story event that closes a scene
	 * waits for it. Entering a scene from the stage list clears it.
	 */
	static boolean cleared;
	/**
	 * Set by tickDeath after the last death phase. It freezes every update except the hero's, and
	 * lets the hero's sequence 12 wait for a key to end the game.
	 */
	static boolean bossDead = false;
	/**
	 * Item a kind 33 drop carries; checkSolid loots it when the hero touches the drop.
	 */
	private Drop dropItem;
	/**
	 * Kill quota of a kind 37 trigger. killCount counts kills in tryHit, and checkClear compares
	 * the two.
	 */
	private static short requiredKills = 0;
	private static short killCount = 0;
	/** Reset with the stage (Display.createActors); nothing counts with it. */
	static int count = 0;
	/**
	 * Set on a critical hit and cleared when a kind 35 effect ends.
	 */
	private static boolean gotItem = false;
	private static int lastSlot = 0;

	static {
		// unused tables
		byte[][][] heroOffsets = {
				{ { 20, 20 }, { 42, 10 }, { 62, 10 }, { 0, 0 }, { 20, 20 }, { 42, 10 }, { 42, 15 }, { 0, 25 } },
				{ { 40, -10 }, { 62, -20 }, { 42, -20 }, { 20, -42 }, { 40, -30 }, { 42, -10 }, { 62, -20 }, { 20, -12 } },
				{ { 60, -30 }, { 82, -50 }, { 82, -30 }, { 40, -42 }, { 60, -60 }, { 62, -50 }, { 82, -50 }, { 40, -42 } } };
		byte[][][] crossOffsets = { { { 0, 32 }, { -42, 0 }, { 42, 0 }, { 0, -42 } },
				{ { 0, 52 }, { -62, 0 }, { 62, 0 }, { 0, -62 } }, { { 0, 72 }, { -92, 0 }, { 92, 0 }, { 0, -92 } } };
		byte[][][] cornerOffsets = { { { -61, 8 }, { 61, 8 }, { -61, -8 }, { 61, -8 } },
				{ { -50, 28 }, { 50, 28 }, { -50, -28 }, { 50, -28 } }, { { -18, 31 }, { 18, 31 }, { -18, -31 }, { 18, -31 } } };
		byte[][][] wideCrossOffsets = { { { 0, 52 }, { -72, 0 }, { 72, 0 }, { 0, -72 } } };
		short[][][] trailOffsets = {
				{ { 0, 30 }, { 30, 300 }, { 60, 300 }, { 90, 300 }, { 120, 300 }, { 150, 300 }, { 180, 300 },
						{ 210, 300 }, { 240, 300 }, { 270, 30 } },
				{ { 20, 0 }, { 50, 0 }, { 80, 0 }, { 110, 0 }, { 140, 0 }, { 170, 0 }, { 200, 0 }, { 230, 0 },
						{ 260, 0 }, { 290, 0 } },
				{ { 40, -30 }, { 70, -30 }, { 100, -30 }, { 130, -30 }, { 150, -30 }, { 180, -30 }, { 210, -30 },
						{ 240, -30 }, { 270, -30 }, { 300, -30 } } };
		short[] speeds = { 0, 100, 100, 200, 200, 500 };
		int[] colors = { 16711680, 16777215, 0 };
	}

	/**
	 * Starts free (id -1) so the pool can hand it out through init or spawn.
	 */
	public Actor() {
		id = -1;
	}

	/**
	 * Builds an actor from the map record of slot_. A negative slot gives a bare actor with
	 * kind -1. Returns false without changes when the actor is already in use.
	 */
	final boolean init(int id_, int slot_) {
		if (this.id >= 0) {
			return false;
		}

		this.slotIndex = slot_;
		// Clears motion, timers, params and frames. State, flags and facing are kept until set
		// below or by activate.
		this.reset();

		if (slot_ >= 0) {
			byte[] src = Display.spriteData;
			// Record layout after two skipped bytes: kind, sequence, four flag bytes (bit 0 flipX,
			// bit 1 flipY), depth, parameter byte count, X and Y as 16-bit big-endian pixels,
			// eight skipped bytes, then the 16-bit parameters.
			int off = Display.spriteOffsets[slot_] + 2;
			this.kind = src[off++];
			this.sequence = src[off++];

			int flagsRaw = Display.readBigEndian(src, off, 4);
			off += 4;
			this.flipX = (flagsRaw & 1) != 0;
			this.flipY = (flagsRaw & 2) != 0;

			int depthVal = src[off++];
			// Negative depths map above 340; for example -5 becomes 345.
			if (depthVal < 0) {
				depthVal = 340 - depthVal;
			}
			this.depth = depthVal;

			// The count is in bytes, so halving it gives the number of 16-bit parameters; 6 means
			// three.
			int paramCount = src[off++] >> 1;
			this.params = new short[paramCount];

			this.posX = Display.readBigEndian(src, off, 2) << 8;
			off += 2;
			this.posY = Display.readBigEndian(src, off, 2) << 8;
			off += 2;
			off += 8;

			if (paramCount > 0) {
				for (int i = 0; i < paramCount; i++) {
					this.params[i] = (short) Display.readBigEndian(src, off, 2);
					off += 2;
				}
			}

			// frames must be set before setFrame, which reads this kind's tables.
			this.frames = Display.tiles[this.kind];
			this.setFrame(this.sequence, true);
		} else {
			this.kind = -1;
		}

		this.id = id_;
		return true;
	}

	/**
	 * Frees the actor by clearing its id and returns false when it was already free. Flips and
	 * frames are dropped either way.
	 */
	final boolean release() {
		flipX = false;
		flipY = false;
		if (frames != null) {
			frames = null;
		}
		if (id < 0) {
			return false;
		}
		id = -1;
		return true;
	}

	/**
	 * Takes a free pool actor and places it at fixed-point coordinates, facing flipX_, with depth
	 * 11 and no target; sequence -1 skips setFrame. activate then sets team, stats and role, and
	 * for the hero may replace the position with Display.spawnX and spawnY.
	 */
	static Actor spawn(int kind_, int sequence_, int posX_, int posY_, boolean flipX_) {
		Actor a = Display.takeFreeActor(-1, true);

		a.posX = posX_;
		a.posY = posY_;

		a.kind = kind_;
		a.frames = Display.tiles[kind_];
		a.inactive = false;
		a.flipX = flipX_;

		a.depth = 11;
		a.targetIndex = -1;

		if (sequence_ != -1) {
			a.setFrame(sequence_, true);
		}

		a.activate();
		return a;
	}

	/**
	 * Same as the public spawn, but sets inactive before activate runs. This matters because
	 * activate skips role setup for inactive kinds 3, 5, 6 and 13, so the actor works as a
	 * projectile or effect.
	 */
	private static Actor spawn(int kind_, int sequence_, int posX_, int posY_, boolean bFlipX_, boolean inactive_) {
		Actor a = Display.takeFreeActor(-1, true);

		a.posX = posX_;
		a.posY = posY_;
		a.inactive = inactive_;

		a.kind = kind_;
		a.frames = Display.tiles[kind_];
		a.flipX = bFlipX_;

		a.depth = 11;
		a.targetIndex = -1;

		if (sequence_ != -1) {
			a.setFrame(sequence_, true);
		}

		a.activate();
		return a;
	}

	/**
	 * Returns the actor to the pool. With deactivate, bit 1024 is set in Display.objFlags for its
	 * map record; spawned actors have no record and skip that.
	 */
	private void releaseSelf(boolean deactivate) {
		Display.releaseActor(this.id);
		if (deactivate && this.slotIndex >= 0) {
			Display.objFlags[this.slotIndex] |= 1024;
		}
	}

	/**
	 * Clears motion, timers, owner, params and frames; id, kind, state and flags are left for the
	 * caller.
	 */
	final boolean reset() {
		velocityX = 0;
		velocityY = 0;
		accumX = 0;
		accumY = 0;
		depth = -1;
		animTicks = 0;
		cooldownTimer = 0;
		tickCount = 0;
		pathIndex = 0;
		idleTimer = 50;
		owner = null;
		params = null;
		frames = null;
		inactive = false;
		return true;
	}

	/**
	 * Writes a pixel box [left, top, right, bottom] into out and returns it. which 0 reads the
	 * body box, 1 the attack box and any other value the third frame box, from 12 bytes per frame;
	 * which 2 copies the map record's box unchanged. Boxes other than the body box are mirrored by
	 * flipX and flipY, and every frame box is then moved to the actor's pixel position. For
	 * example, {5,-30,25,-10} flipped becomes {-25,-30,-5,-10}, which at (100,200) gives
	 * {75,170,95,190}. An attack box with equal left and right means no attack this frame.
	 */
	final short[] getBounds(int which, short[] out) {
		int frameBase = this.frameIndex * 12;

		try {
			if (which == 2) {
				System.arraycopy(Display.spriteBounds, this.slotIndex << 2, out, 0, 4);
			} else {

				if (which == 0) {
					if (this.frames != null) {
						System.arraycopy(this.frames.data, frameBase, scratchBytes, 0, 4);
					}
				} else if (which == 1) {
					if (this.frames != null) {
						System.arraycopy(this.frames.data, frameBase + 4, scratchBytes, 0, 4);
					}
				} else if (this.frames != null) {
					System.arraycopy(this.frames.data, frameBase + 8, scratchBytes, 0, 4);
				}

				out[0] = scratchBytes[0];
				out[1] = scratchBytes[1];
				out[2] = scratchBytes[2];
				out[3] = scratchBytes[3];

				if (this.flipX && which != 0) {
					short tmp = out[0];
					out[0] = (short) (-out[2]);
					out[2] = (short) (-tmp);
				}

				if (this.flipY && which != 0) {
					short tmp = out[1];
					out[1] = (short) (-out[3]);
					out[3] = (short) (-tmp);
				}

				MathUtil.translate(out, this.posX >> 8, this.posY >> 8);
			}
		} catch (Exception e) {
		}

		return out;
	}

	/**
	 * Keeps only the bottom 20 pixels of the body box. Distance checks and blocking between actors
	 * work on this foot strip. Because it goes through the shared footBuf, out must have length 4
	 * or less.
	 */
	private short[] getFootBounds(int unused, short[] out) {
		this.getBounds(0, footBuf);
		footBuf[1] = (short) (footBuf[3] - 20);
		System.arraycopy(footBuf, 0, out, 0, out.length);
		return out;
	}

	static short defaultShort() {
		return 0;
	}

	/**
	 * Starts sequence seq from its first frame, loading the first frame header and the speed
	 * entry. With force false, a call for the sequence already playing does nothing, so per-tick
	 * calls keep a walk cycle running instead of restarting it.
	 */
	private void setFrame(int seq, boolean force) {

		if (seq == -1) {
			System.out.println("Unnnnnnnnnnnnnndefinedddddddddddddd");
		}

		if (seq == this.sequence && !force) {
			return;
		}

		this.animDone = false;
		this.sequence = seq;
		this.loopIndex = 0;
		this.frameTick = 0;

		this.readFrameHeader();
		this.loadFrameInfo();
		this.ticksAlive = 0;
	}

	/**
	 * Loads the sequence's speed entry: four shorts giving velocityX, velocityY, accumX and
	 * accumY. X values are negated when facing left (flipX), so setFlipX must come first. update
	 * calls this again after setFrame because setFrame skips the reload for an unchanged sequence,
	 * and that reload is what reverses a walk.
	 */
	private void loadFrameInfo() {
		byte index = this.frames.seqFrame[this.sequence];

		this.accumY = 0;
		this.velocityY = 0;
		this.velocityY = this.frames.speeds[(index << 2) + 1];
		this.accumY = this.frames.speeds[(index << 2) + 3];

		this.velocityX = 0;
		this.accumX = 0;
		this.velocityX = this.frames.speeds[index << 2];

		if (this.flipX) {
			this.velocityX = -this.velocityX;
		}

		this.accumX = this.frames.speeds[(index << 2) + 2];
		if (this.flipX) {
			this.accumX = -this.accumX;
		}
	}

	/**
	 * Only the facing changes; the velocities keep their sign until loadFrameInfo runs.
	 */
	private void setFlipX(boolean flip) {
		if (this.flipX == flip) {
			return;
		}
		this.flipX = flip;
	}

	/**
	 * Reverses only the vertical speed. Walking down reuses sequence 2 of walking up with this
	 * sign flip, so the call must follow loadFrameInfo.
	 */
	private void negateVelocity() {
		this.velocityY = -this.velocityY;
		this.accumY = -this.accumY;
	}

	/**
	 * Counts one tick of the current frame and returns the frame index to show. After frameLength
	 * ticks it moves to the next entry; past the last entry it sets animDone, parks loopIndex at
	 * -1 and returns 0, while frameIndex keeps the last frame. The next call wraps loopIndex to 0
	 * and replays the sequence, with animDone still true until setFrame. For example, with
	 * frameLength 3, ticks 1 and 2 keep the frame and tick 3 advances.
	 */
	private int advanceFrame() {

		if (this.frameTick >= 0) {
			this.frameTick++;
		}

		if (this.frameTick < this.frameLength) {
			return this.frameIndex;
		}
		this.loopIndex++;

		try {
			if (this.loopIndex >= this.frames.frameCounts[this.sequence]) {
				this.loopIndex = -1;
				this.animDone = true;
				return 0;
			}
		} catch (Exception e) {
		}

		this.frameTick = 0;
		this.readFrameHeader();
		return this.frameIndex;
	}

	/**
	 * Each frame entry is two bytes, high byte first: the top 11 bits give the frame index and the
	 * low 5 bits its length in ticks. For example, 0x01 0x23 is 291, which is frame 9 shown for 3
	 * ticks.
	 */
	private void readFrameHeader() {
		int packed = (this.frames.frameTicks[this.sequence][this.loopIndex << 1] << 8)
				+ (this.frames.frameTicks[this.sequence][(this.loopIndex << 1) + 1] & 255);
		this.frameIndex = packed >> 5;
		this.frameLength = packed & 31;
	}

	/**
	 * Draws shadow, sprite and boss bar, then advances the animation, so animDone changes during
	 * drawing and update reads it. Kind 37 is never drawn.
	 */
	final void draw(Graphics g) {
		try {
			if (this.kind == 37) {
				return;
			}

			if ((Display.isEnemyKind(this.kind) || Display.isPlayerActor(this)) && !this.inactive) {

				this.getBounds(0, boundsBuf);
				// The shadow is centred on the body box, and its top sits half of
				// Display.focusIndex above the box bottom.
				int shadowX = boundsBuf[0] + (boundsBuf[2] - boundsBuf[0] >> 1) - Display.cameraX;
				int shadowY;

				// For kinds 5 and 6 in death sequences 12, 14, 15 and 16, the shadow stays at the
				// Y captured when state 28 began, so it does not follow the falling body. deathShadowY
				// is shared by all actors and is reset to 0 when the hero dies.
				if (this.kind == 5 || this.kind == 6) {

					if (this.state == 28 && deathShadowY == 0) {
						deathShadowY = boundsBuf[3] - (Display.focusIndex >> 1);
					}

					if (this.sequence == 14) {
						shadowY = deathShadowY;
					} else if (this.sequence == 15) {
						shadowY = deathShadowY;
					} else if (this.sequence == 16) {
						shadowY = deathShadowY;
					} else if (this.sequence == 12) {
						shadowY = deathShadowY;
					} else {
						shadowY = boundsBuf[3] - (Display.focusIndex >> 1);
					}
				} else {
					shadowY = boundsBuf[3] - (Display.focusIndex >> 1);
				}

				// The image is drawn once anchored by its right edge at shadowX, and once as a
				// region with transform 2 anchored by its left edge, so the two halves meet under
				// the centre.
				g.drawImage(Display.bannerImage, shadowX, shadowY, Graphics.TOP | Graphics.RIGHT);
				Display.drawRegion(Display.bannerImage, 0, 0, Display.moveStepX, Display.focusIndex, 2, shadowX,
						shadowY, Graphics.TOP | Graphics.LEFT);
			}

			// An empowered unit carries its attached ownerSlot actor to its own position each
			// frame.
			if (Display.isPlayerActor(this) && !this.inactive && this.stats.empowered && this.ownerSlot != -1) {
				Display.actors[this.ownerSlot].posX = this.posX;
				Display.actors[this.ownerSlot].posY = this.posY;
			}

			// Player kinds and kind 35 use raw positions, other kinds are shifted by the camera,
			// and kind 17 is not drawn.
			if (Display.isPlayerKind(this.kind)) {
				this.frames.drawFrame(0, this.frameIndex, this.posX >> 8, this.posY >> 8, this.flipX, this.flipY);
			} else if (this.kind == 35) {
				this.frames.drawFrame(0, this.frameIndex, this.posX >> 8, this.posY >> 8, this.flipX, this.flipY);
			} else if (this.kind != 17) {
				this.frames.drawFrame(0, this.frameIndex, (this.posX >> 8) - Display.cameraX,
						(this.posY >> 8) - Display.cameraY, this.flipX, this.flipY);
			}

			this.attackCooldown--;

			// The clip is reset to the full 240x320 screen after the sprite is drawn.
			g.setClip(0, 0, 240, 320);

			this.getBounds(0, boundsBuf);

			if (Display.isPlayerActor(this) && !this.inactive && this.stats.empowered && lastStruckId == this.id) {
				int barTop = 20;
				int barX = 120 - (this.stats.seed >> 1);
				// The fill width is scaled by 1000000 to keep integer precision. For example, seed
				// 100, maxHp 400 and HP 100 give 100 * 1000000 / 400 * 100 = 25000000, drawn as 25
				// pixels.
				int barW = this.stats.seed * 1000000 / this.stats.maxHp * this.stats.currentHp;

				Display.drawBar(g, barX, barTop, this.stats.seed, (byte) 2);
				Display.drawBar(g, barX, barTop, barW / 1000000, (byte) 3);
			}

			// The animation does not advance in game modes 9 and 10, while the scene can finish,
			// while a death phase is pending, while paused, or once the boss is dead. During
			// transitions only actors allowed by Display.canAct advance.
			if (Display.gameMode == 9 || Display.gameMode == 10) {
				return;
			}

			this.attackCooldown = 0;
			if (Scene.canFinish() || isDeathPending() || Display.paused || Actor.bossDead) {
				return;
			}

			if (Display.transitioning()) {
				if (Display.canAct(this)) {
					this.advanceFrame();
				}
				return;
			}

			this.advanceFrame();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Moves this actor along its cutscene keyframe track. Each record is 9 bytes: unsigned frame
	 * number, sequence, 16-bit event id, 16-bit X, 16-bit Y and a flag byte in which 1 faces left
	 * and 4 removes the actor.
	 */
	final void tickEvents() {

		if (soundPlayed) {
			return;
		}
		byte[] bytedata = Display.spriteFrameData[Display.currentRoom][this.dataIndex];
		int count = bytedata.length / 9;
		int i;

		// Walks keyIndex forward or back until its record matches Display.eventFrame exactly, or
		// until the frame lies after the last key or strictly between this key and the next.
		while (true) {
			i = this.keyIndex * 9;
			byte flags = bytedata[i + 8];
			if (Display.eventFrame == (bytedata[i] & 255)) {
				// A matching key is applied only on scene ticks divisible by 3, since one key
				// frame is three scene ticks. An event id of 0 or more starts the event and halts
				// every track through soundPlayed.
				if (Display.sceneTick % 3 == 0) {
					if ((flags & 4) != 0) {
						Display.releaseActor(this.id);
						Display.objFlags[this.slotIndex] |= 1024;
						return;
					}

					int seq = bytedata[i + 1] & 255;
					this.flipX = (flags & 1) == 1;
					this.setFlipX(this.flipX);
					this.setFrame(seq, true);
					short sound = Display.toShort(bytedata[i + 2], bytedata[i + 2 + 1]);
					if (sound >= 0) {
						soundPlayed = true;
						Display.runEvent(sound);
						return;
					}
				}
				break;
			}

			if (Display.eventFrame > (bytedata[bytedata.length - 9] & 255)
					|| Display.eventFrame > (bytedata[i] & 255) && Display.eventFrame < (bytedata[i + 9] & 255)) {
				break;
			}

			if (Display.eventFrame < (bytedata[i] & 255)) {
				this.keyIndex--;
				if (this.keyIndex < 0) {
					this.keyIndex = 0;
					return;
				}
				continue;
			}

			if (Display.eventFrame >= (bytedata[i + 9] & 255)) {
				this.keyIndex++;
			}
		}

		// interpolate between this key and the next
		if (this.keyIndex < count - 1) {
			short fromX = Display.toShort(bytedata[i + 4], bytedata[i + 4 + 1]);
			short fromY = Display.toShort(bytedata[i + 6], bytedata[i + 6 + 1]);
			short toX = Display.toShort(bytedata[i + 4 + 9], bytedata[i + 4 + 9 + 1]);
			short toY = Display.toShort(bytedata[i + 6 + 9], bytedata[i + 6 + 9 + 1]);

			// Position is linear in scene ticks, three per key frame. For example, keys at frames
			// 2 and 6 moving X from 100 to 140 give a duration of 12; at scene tick 12 the
			// progress is 6, so X = 100 + 40 * 6 / 12 = 120.
			int duration = ((bytedata[i + 9] & 255) - (bytedata[i] & 255)) * 3;
			int progress = Display.sceneTick - (bytedata[i] & 255) * 3;

			this.posX = fromX + (toX - fromX) * progress / duration << 8;
			this.posY = fromY + (toY - fromY) * progress / duration << 8;
		}
	}

	/**
	 * One game tick for this actor. It is dispatched on kind, and within a kind on state, and ends
	 * with checkFlashFrame.
	 */
	final void update() {

		if (this.id == -1) {
			return;
		}

		// ticksAlive restarts with every setFrame; idleTimer only grows here.
		this.ticksAlive++;
		this.idleTimer++;

		boolean running = false;
		// Actors run only when the boss is not dead (the hero always passes this test), the player
		// is not locked, the scene is not finishing and no death phase is pending. Stage 0 runs
		// even when these fail.
		if ((!bossDead || this == hero) && !Display.playerLocked) {
			this.attackCooldown = 0;
			running = !Scene.canFinish() && !isDeathPending();
		}
		if (!running && Display.currentStageId != 0) {
			return;
		}

		// The kindSwitch label lets a branch skip all remaining work for this kind, collisions and
		// movement included, with break kindSwitch.
		kindSwitch: switch (this.kind) {
		case 0:
		case 1:
		case 2:
		case 4:
		case 7:
		case 8:
		case 9:
		case 10:
		case 11:
		case 12:
		case 13:
		case 14:
			// Active enemies think and move; inactive ones fall through to the projectile motion
			// below.
			if (!this.inactive) {
				if (phase == 0 && ++pendingTarget > clock - 300) {
					pendingTarget = -1;
					cooldownCount = 0;
				}
				// With AI enabled, enemies chase unless input bit 1 is held, which freezes them
				// idle with no target.
				if (Keys.aiEnabled) {
					if (!Display.isKeyHeld(1)) {
						this.chaseTarget();
						this.chasing = true;
					} else {
						this.targetIndex = -1;
						this.chasing = false;
						this.engaging = false;
						this.fleeing = false;
						this.setFrame(0, false);
						this.setState(0);
						this.clearSteer();
					}
				}

				switch (this.state) {
				case 0:
				case 1:
				case 2:
				case 3:
				case 4:
					// Movement comes from chaseTarget's flags: 4 left, 8 right, 1 up, 2 down, plus
					// the attack bit inside 1049088. Facing left is flipX true, and loadFrameInfo
					// turns the speeds to match.
					if (this.hasSteer(4) || this.hasMove(4)) {
						this.setFlipX(true);
						this.setFrame(1, false);
						this.loadFrameInfo();
						this.setState(1);
					} else if (this.hasSteer(8) || this.hasMove(8)) {
						this.setFlipX(false);
						this.setFrame(1, false);
						this.loadFrameInfo();
						this.setState(2);
					} else if (this.hasSteer(1) || this.hasMove(1)) {
						// The guard keeps a running vertical walk from restarting every tick.
						if (this.state != 3) {
							this.setFrame(2, false);
							this.loadFrameInfo();
							this.setState(3);
						}
					} else if (this.hasSteer(2) || this.hasMove(2)) {
						if (this.state != 4) {
							this.setFrame(2, false);
							this.loadFrameInfo();
							this.negateVelocity();
							this.setState(4);
						}
					} else if (this.hasSteer(1049088)) {
						this.chooseAction();
					} else {
						this.setFrame(0, false);
						this.setState(0);
					}
					break;

				case 5:
				case 6:
				case 40:
					if (this.animDone) {
						this.randomAction();
					}
					break;

				// After a hit stun the enemy recovers through state 9, unless stuckCount has
				// reached 5, in which case it strikes back with sequence 13 in state 5.
				case 8:
					if (this.animDone) {
						if (this.stuckCount < 5) {
							this.setFrame(3, false);
							this.setState(9);
							break;
						}
						this.setFrame(13, false);
						this.setState(5);
					}
					break;

				case 9:
					if (this.animDone) {
						if (this.stuckCount < 5) {
							this.setFrame(0, false);
							this.setState(0);
							break;
						}
						this.setFrame(13, false);
						this.setState(5);
					}
					break;

				// Death: sequence 9 leads into 5, and when that ends the actor is taken off the
				// party's targets and released with its map flag set. dir stays 0 here, so with an
				// ally gone only the hero's target is cleared; otherwise both allies' targets are.
				case 28:
					if (this.animDone) {
						if (this.sequence == 9) {
							this.setFrame(5, false);
							break;
						}

						int dir = 0;

						if (Display.rightAllyGone) {
							if (dir == 0) {
								if (hero != null && hero.targetIndex != -1
										&& Display.actors[hero.targetIndex].id == this.id) {
									hero.targetIndex = -1;
								}
							} else if (dir == 2 && leftAlly != null && leftAlly.targetIndex != -1
									&& Display.actors[leftAlly.targetIndex].id == this.id) {
								leftAlly.targetIndex = -1;
							}
						} else if (Display.leftAllyGone) {
							if (dir == 0) {
								if (hero != null && hero.targetIndex != -1
										&& Display.actors[hero.targetIndex].id == this.id) {
									hero.targetIndex = -1;
								}
							} else if (dir == 1 && rightAlly != null && rightAlly.targetIndex != -1
									&& Display.actors[rightAlly.targetIndex].id == this.id) {
								rightAlly.targetIndex = -1;
							}
						} else {
							switch (dir) {
							case 0:
								if (leftAlly != null && leftAlly.targetIndex != -1
										&& Display.actors[leftAlly.targetIndex].id == this.id) {
									leftAlly.targetIndex = -1;
								}
								if (rightAlly != null && rightAlly.targetIndex != -1
										&& Display.actors[rightAlly.targetIndex].id == this.id) {
									rightAlly.targetIndex = -1;
								}
								break;
							case 1:
								if (rightAlly != null && rightAlly.targetIndex != -1
										&& Display.actors[rightAlly.targetIndex].id == this.id) {
									rightAlly.targetIndex = -1;
								}
								if (hero != null && hero.targetIndex != -1
										&& Display.actors[hero.targetIndex].id == this.id) {
									hero.targetIndex = -1;
								}
								break;
							case 2:
								if (leftAlly != null && leftAlly.targetIndex != -1
										&& Display.actors[leftAlly.targetIndex].id == this.id) {
									leftAlly.targetIndex = -1;
								}
								if (hero != null && hero.targetIndex != -1
										&& Display.actors[hero.targetIndex].id == this.id) {
									hero.targetIndex = -1;
								}
								break;
							default:
								break;
							}
						}

						this.releaseSelf(true);
					}
					break;

				case 32:
					if (this.animDone) {
						this.setFrame(0, false);
						this.setState(0);
					}
					break;

				// In states 33..41, each tick with a non-empty attack box spawns a child through
				// spawnChild, whose offsets are mirrored by facing. An attack box that lasts
				// several frames therefore fires several children.
				case 33:
					if (this.animDone) {
						if (MathUtil.randomRange(0, 1) == 0) {
							this.thinkDelay = 80;
						} else {
							this.thinkDelay = 20;
						}
						this.randomAction();
						break;
					}
					this.getBounds(1, boundsBuf);
					if (boundsBuf[0] != boundsBuf[2]) {
						spawnChild(this, 13, 35, 40, 10, true);
					}
					break;

				case 34: {
					if (this.animDone) {
						this.randomAction();
						break;
					}
					this.getBounds(1, boundsBuf);
					if (boundsBuf[0] != boundsBuf[2]) {
						Actor child = spawnChild(this, 2, 35, 40, -28, true);
						child.depth++;
					}
					break;
				}

				case 35:
					if (this.animDone) {
						this.randomAction();
						break;
					}
					this.getBounds(1, boundsBuf);
					if (boundsBuf[0] != boundsBuf[2]) {
						spawnChild(this, 25, 6, 0, 0, false);
					}
					break;

				case 36:
					if (this.animDone) {
						this.randomAction();
						break;
					}
					this.getBounds(1, boundsBuf);
					if (boundsBuf[0] != boundsBuf[2]) {
						spawnChild(this, 27, 0, 50, -34, true);
					}
					break;

				case 37: {
					if (this.animDone) {
						this.randomAction();
						break;
					}
					this.getBounds(1, boundsBuf);
					if (boundsBuf[0] != boundsBuf[2]) {
						Actor child = spawnChild(this, 25, 5, 10, -24, true);
						child.depth += 30;
					}
					break;
				}

				case 38:
					if (this.animDone) {
						this.randomAction();
						break;
					}
					this.getBounds(1, boundsBuf);
					if (boundsBuf[0] != boundsBuf[2]) {
						int upDown;
						// One of two projectile variants is picked at random.
						if ((upDown = MathUtil.randomRange(0, 1)) == 0) {
							spawnChild(this, 15, 1, 50, -20, true);
							break;
						}
						if (upDown == 1) {
							spawnChild(this, 15, 3, 55, -30, true);
						}
					}
					break;

				case 41: {
					if (this.animDone) {
						this.randomAction();
						break;
					}
					this.getBounds(1, boundsBuf);
					if (boundsBuf[0] != boundsBuf[2]) {
						Actor child = spawnChild(this, 28, 0, 30, 0, true);
						child.depth += 30;
					}
					break;
				}

				case 42:
					if (this.animDone) {
						this.randomAction();
						break;
					}
					this.getBounds(1, boundsBuf);
					break;

				case 43:
					if (this.animDone) {
						MathUtil.randomRange(0, 1);
						this.thinkDelay = 20;
						this.randomAction();
						break;
					}
					this.getBounds(1, boundsBuf);
					break;

				case 44:
					if (this.animDone) {
						if (MathUtil.randomRange(0, 1) == 0) {
							this.thinkDelay = 80;
						} else {
							this.thinkDelay = 20;
						}
						this.randomAction();
						break;
					}
					this.getBounds(1, boundsBuf);
					break;

				case 45:
					if (this.animDone) {
						this.randomAction();
					}
					victory = true;
					if (lastSlot == 0) {
						lastSlot = 0;
						break;
					}
					lastSlot = 1;
					break;

				default:
					break;
				}

				// moved is cleared here and set only by clampToRoom, so chaseTarget on the next
				// tick knows whether the map edge stopped this enemy.
				this.moved = false;
				this.checkCollisions();
				this.resolveTiles();
				this.clampToRoom();
				break;
			}

			// Inactive kinds 2, 4, 7 and 13 are projectiles. They hit, are released once off the
			// view rectangle, and move by accumX and accumY, which grow by velocityX and velocityY
			// each tick; for example, accumX 512 moves two pixels a tick.
			switch (this.kind) {
			case 2:
			case 4:
			case 7:
			case 13:
				this.checkCollisions();
				if (!MathUtil.overlaps(Display.viewRect, this.getBounds(0, boundsBuf))) {
					this.releaseSelf(false);
				}
				this.posX += this.accumX;
				this.posY += this.accumY;
				this.accumX += this.velocityX;
				this.accumY += this.velocityY;
				break;
			default:
				break;
			}
			break;

		// Allies. Their stats are re-bound every tick to Display.units[1] for kind 6 and
		// players[2] for kind 3, so shared player stats apply right away.
		case 3:
		case 6:
			if (!this.inactive) {

				if (!Display.isKeyHeld(1)) {
					this.chooseTargetAi();
				} else {
					this.targetIndex = -1;
					this.chasing = false;
					this.engaging = false;
					this.fleeing = false;
					this.setFrame(0, false);
					this.setState(0);
					this.clearSteer();
				}

				if (Display.units[1] != null && this.kind == 6) {
					this.stats = Display.units[1];
				}
				if (Display.units[2] != null && this.kind == 3) {
					this.stats = Display.units[2];
				}

				switch (this.state) {

				case 0:
				case 1:
				case 2:
				case 3:
				case 4:
					if (this.hasSteer(4) || this.hasMove(4)) {
						// Walking left is not restarted until its animation ends. If the map edge
						// stopped the ally (moved), all later work of the tick is skipped,
						// including collisions and the stun countdown.
						if (this.state == 1 && !this.animDone) {
							break;
						}
						if (this.moved) {
							break kindSwitch;
						}
						this.setFlipX(true);
						this.setFrame(1, true);
						this.loadFrameInfo();
						this.setState(1);
						break;
					}

					if (this.hasSteer(8) || this.hasMove(8)) {
						if (this.state != 2 || this.animDone) {
							this.setFlipX(false);
							this.setFrame(1, true);
							this.loadFrameInfo();
							this.setState(2);
						}
						break;
					}

					if (this.hasSteer(1) || this.hasMove(1)) {
						if (this.state != 3) {
							this.setFrame(2, true);
							this.setState(3);
						}
						break;
					}

					if (this.hasSteer(2) || this.hasMove(2)) {
						if (this.state != 4) {
							this.setFrame(2, true);
							this.negateVelocity();
							this.setState(4);
						}
						break;
					}

					if (this.hasSteer(1049088)) {
						this.startAllyAttack();
					} else {
						this.setFrame(0, false);
						this.setState(0);
					}
					break;

				// A finished combo step rerolls thinkDelay. The value 90, which switches
				// startAllyAttack to skill casting, is chosen only when a first roll passes, MP
				// covers skillLevels[0] percent of max MP and a second roll passes; otherwise the
				// value is 40.
				case 5:
					if (this.animDone) {
						if (this.kind == 6 || this.kind == 3) {

							this.thinkDelay = 40;

							if (MathUtil.randomRange(0, 5) < 2) {

								if (this.stats.currentMp >= this.stats.maxMp * this.stats.skillLevels[0] / 100
										&& this.stats != null) {
									if (MathUtil.randomRange(1, 100) < 20) {
										this.thinkDelay = 90;
									} else {
										this.thinkDelay = 40;
									}
								} else {
									this.thinkDelay = 40;
								}
							} else {
								this.thinkDelay = 40;
							}
						}
						this.rollAllyAction();
					}
					break;

				case 8:
				case 9:
				case 32:
					if (this.animDone) {
						this.setFrame(0, false);
						this.setState(0);
					}
					break;

				// Skill states: sequences advance to 40 + 2 * getGold(), and a projectile is
				// spawned on each sequence an even distance below that end, for example 40 and 42
				// when the end is 42. Flag 2 keeps the caster unhittable while it fires.
				case 10:
				case 11:
				case 12:
				case 13:
				case 14:
				case 15:
				case 16:
				case 17:
				case 18:
				case 19:
				case 20:
				case 21:
					if (this.animDone) {
						if (this.sequence < 40 + (this.stats.getGold() << 1)) {
							this.setFrame(this.sequence + 1, true);
						} else {
							this.setFrame(0, false);
							this.setState(0);
						}
					}

					if (this.sequence <= 40 + (this.stats.getGold() << 1)
							&& (40 + (this.stats.getGold() << 1) - this.sequence) % 2 == 0) {
						this.addFlags(2);
						this.getBounds(1, boundsBuf);

						if (boundsBuf[0] != boundsBuf[2]) {
							if (this.kind == 6) {
								// Kind 6 fires one kind 26 shot from the middle of its attack box
								// at its own height, sharing the caster's stats and team.
								Actor b = spawn(26, 0, boundsBuf[0] + (boundsBuf[2] - boundsBuf[0] >> 1) << 8,
										this.posY, this.flipX, false);
								b.parentId = this.id;
								b.stats = this.stats;
								b.team = this.team;
								b.inactive = true;
								b.depth++;
							} else if (this.state <= 15) {
								spawnChild(this, 23, 0, 30, -40, true);
							} else {
								spawnChild(this, 23, 2, 0, -120, true);
								spawnChild(this, 23, 4, 77, -35, true);
							}
						}
					}
					break;

				case 22:
				case 23:
				case 24:
				case 25:
				case 26:
				case 27:
					// For kind 6 the chain ends at 57 + getGold(). The other ally runs up to 56,
					// then plays a finishing step chosen by getCopper().
					if (this.kind == 6) {
						if (this.animDone) {
							if (this.sequence < 57 + this.stats.getGold()) {
								this.setFrame(this.sequence + 1, true);
								break;
							}
							this.setFrame(0, false);
							this.setState(0);
						}
						break;
					}
					if (this.animDone) {
						if (this.sequence < 56) {
							this.clearNoHitFlag(32);
							this.setFrame(this.sequence + 1, true);
							break;
						}
						this.accumX = 0;
						this.velocityX = 0;
						this.accumY = 0;
						this.velocityY = 0;
						if (this.sequence < 54) {
							this.setFrame(54 + this.stats.getCopper(), true);
							break;
						}
						if (this.sequence < 55) {
							this.setFrame(55 + this.stats.getCopper(), true);
							break;
						}
						if (this.sequence < 56) {
							this.setFrame(56 + this.stats.getCopper(), true);
							break;
						}
						this.setFrame(0, false);
						this.setState(0);
					}
					break;

				// Ally death plays sequences 14, 15, 16 and 12 in turn. When 12 ends, the ally
				// clears its slot reference, raises its gone flag and is released.
				case 28:
					if (this.animDone) {
						if (this.sequence == 14) {
							this.setFrame(15, false);
							break;
						}
						if (this.sequence == 15) {
							this.setFrame(16, false);
							break;
						}
						if (this.sequence == 16) {
							this.setFrame(12, false);
							break;
						}
						if (this == leftAlly) {
							Display.leftAllyGone = true;
							leftAlly = null;
							this.releaseSelf(true);
							break;
						}
						if (this == rightAlly) {
							rightAlly = null;
							Display.rightAllyGone = true;
							this.releaseSelf(true);
						}
					}
					break;

				// At the end of a knockdown the ally returns to idle with no target.
				case 36:
					if (this.animDone) {
						this.setState(0);
						this.setFrame(0, false);
						this.targetIndex = -1;
						this.engaging = false;
						this.fleeing = false;
					}
					break;

				default:
					break;
				}

				// An ally marked gone elsewhere through Display.leftAllyGone or rightAllyGone is
				// removed here, unless a cutscene sound has stopped event processing.
				if (!Actor.soundPlayed) {
					if (this == leftAlly && Display.leftAllyGone) {
						Display.leftAllyGone = true;
						leftAlly = null;
						this.releaseSelf(true);
					} else if (this == rightAlly && Display.rightAllyGone) {
						rightAlly = null;
						Display.rightAllyGone = true;
						this.releaseSelf(true);
					}
				}

				this.moved = false;
				this.checkCollisions();
				this.resolveTiles();
				this.clampToRoom();
				this.stunTicks--;

				if (this.stunTicks < 0) {
					this.stunTicks = 0;
				}
				break;
			}
			// Reached only by inactive party copies, which move as projectiles.
			this.applyKinematic();
			break;

		case 5:
			if (!this.inactive) {

				switch (this.state) {

				case 0:
				case 1:
				case 2:
				case 3:
				case 4:
					// While lockedAi is set, hero input is ignored. Otherwise attack is checked
					// first, then the shortcut keys 32, 128, 2048, 8192 and 16 for slots 1, 3, 7,
					// 9 and 0, then the directions, and the first key held wins.
					if (!lockedAi) {
						if (victory && counters[0] == 1) {
							break kindSwitch;
						}
						if (Display.isKeyHeld(1049088)) {
							this.continueCombo();
							break;
						}
						Display.clearInput();
						if (Display.isKeyHeld(32)) {
							Display.useSlot(this, 1);
							break;
						}
						if (Display.isKeyHeld(128)) {
							Display.useSlot(this, 3);
							break;
						}
						if (Display.isKeyHeld(2048)) {
							Display.useSlot(this, 7);
							break;
						}
						if (Display.isKeyHeld(8192)) {
							Display.useSlot(this, 9);
							break;
						}
						if (Display.isKeyHeld(16)) {
							Display.useSlot(this, 0);
							break;
						}

						// Each direction mask combines two key bits, for example 260 = 256 | 4.
						// Left is checked first, then right, up and down. The calls between checks
						// test the touch areas of the direction just passed; this build has no
						// touch input, so they are always false and their results are dropped.
						if (Display.isKeyHeld(260) || Display.isKeyDown(260)) {
							if (this.state != 1 || this.animDone) {
								if (!this.flipX) {
									this.setFlipX(true);
								}
								// Passing animDone as force restarts the walk only after it ends,
								// so holding a direction keeps one smooth cycle.
								this.setFrame(1, this.animDone);
								this.loadFrameInfo();
								this.setState(1);
							}
							break;
						}
						Display.consumeLeft();
						Display.consumeLeft();
						if (Display.isKeyHeld(1032) || Display.isKeyDown(1032)) {
							if (this.state != 2 || this.animDone) {
								if (this.flipX) {
									this.setFlipX(false);
								}
								this.setFrame(1, this.animDone);
								this.loadFrameInfo();
								this.setState(2);
							}
							break;
						}
						Display.consumeRight();
						Display.consumeRight();
						if (Display.isKeyHeld(65) || Display.isKeyDown(65)) {
							if (this.state != 3 || this.animDone) {
								this.setFrame(2, this.animDone);
								this.loadFrameInfo();
								this.setState(3);
							}
							break;
						}
						Display.consumeUp();
						Display.consumeUp();
						Display.consumeUp();
						if (Display.isKeyHeld(4098) || Display.isKeyDown(4098)) {
							if (this.state != 4 || this.animDone) {
								this.setFrame(2, this.animDone);
								this.loadFrameInfo();
								this.negateVelocity();
								this.setState(4);
							}
							break;
						}
						Display.consumeDown();
						Display.consumeDown();
						Display.consumeDown();
						// With key 65536 held and no direction, the current state is kept;
						// otherwise the hero goes idle.
						if (!Display.isKeyHeld(65536)) {
							this.setFrame(0, false);
							this.setState(0);
						}
					}
					break;

				// Combo attacks use sequences 34..38. attackPending opens a 5-tick window for the
				// next press to continue with lastFrame + 1 (see continueCombo). Sequence 38 ends the
				// chain.
				case 5:
					if (this.animDone) {
						this.hitCounter = 0;
						if (this.sequence == 38) {
							this.attackPending = false;
						} else if (this.sequence == 37) {
							// Sequence 37 ends by launching a kind 22 shot one layer above the
							// hero. Its X is the last attack box's left edge + 30, moved 30 more
							// to the left when facing left, and its Y is 30 pixels above the
							// hero's position.
							if (boundsBuf[0] != boundsBuf[2]) {
								int flip;
								if (this.flipX) {
									flip = -30;
								} else {
									flip = 0;
								}
								System.out.println("m_isFlagFlipX:" + this.flipX);
								Actor.spawnOffset = 30;
								boundsBuf[1] = (short) (this.posY >> 8);
								Actor b = Actor.spawn(22, 1, boundsBuf[0] + Actor.spawnOffset + flip << 8,
										boundsBuf[1] - Actor.spawnOffset << 8, this.flipX, true);
								b.parentId = this.id;
								b.stats = this.stats;
								b.team = this.team;
								b.depth = hero.depth + 1;
								b.inactive = true;
							}
						} else {
							this.attackPending = true;
						}

						// Sequence 35 flows straight into 36 without a new press.
						if (this.sequence == 35) {
							this.setFrame(36, false);
							this.lastFrame = this.sequence;
							break;
						}
						this.lastFrame = this.sequence;

						// If the attack key is no longer held the chain ends; otherwise
						// continueCombo plays lastFrame + 1, since attackPending was just opened.
						if (!Display.isKeyHeld(1049088)) {
							Display.rejectAction();
							this.setFrame(0, false);
							this.setState(0);
							break;
						}
						this.continueCombo();
					}
					break;

				case 8:
				case 9:
				case 39:
					if (this.animDone) {
						this.setFrame(0, false);
						this.setState(0);
					}
					break;

				// Hero version of the skill chain. It ends at 40 + 2 * gold (42 for gold 1) and
				// fires on steps an even distance below that end.
				case 10:
				case 11:
				case 12:
				case 13:
				case 14:
					if (this.animDone) {
						if (this.sequence < 40 + (this.stats.gold << 1)) {
							this.setFrame(this.sequence + 1, true);
							Actor.spawnOffset = 0;
						} else {
							this.setFrame(0, false);
							this.setState(0);
						}
					}
					if (this.sequence <= 40 + (this.stats.getGold() << 1)
							&& (40 + (this.stats.getGold() << 1) - this.sequence) % 2 == 0) {
						this.addFlags(2);
						this.getBounds(1, boundsBuf);
						// The shot starts 30 pixels right of the attack box's left edge and 30
						// pixels above the hero's position.
						if (boundsBuf[0] != boundsBuf[2]) {
							Actor.spawnOffset = 30;
							boundsBuf[1] = (short) (this.posY >> 8);
							Actor b = Actor.spawn(22, 1, boundsBuf[0] + Actor.spawnOffset << 8,
									boundsBuf[1] - Actor.spawnOffset << 8, this.flipX, true);
							b.parentId = this.id;
							b.stats = this.stats;
							b.team = this.team;
							b.depth = hero.depth + 1;
							b.inactive = true;
						}
					}
					break;

				case 16:
				case 17:
				case 18:
				case 19:
				case 20:
					if (this.animDone) {
						// Skill states 16..20 play up to 49 + getSilver(), spawning one child
						// at the next ring offset on every update with a hit box.
						if (this.sequence < 49 + this.stats.getSilver()) {
							this.setFrame(this.sequence + 1, true);
						} else {
							this.setFrame(0, false);
							this.setState(0);
							Actor.patternIndex = 0;
						}
					}

					this.getBounds(1, boundsBuf);
					if (boundsBuf[0] != boundsBuf[2]) {
						// Because the step advances before use, the first shot takes step 1, for
						// example {-62, -50}: 62 pixels left and 50 up, with depth lowered by 50.
						Actor.patternIndex++;
						if (Actor.patternIndex > Actor.attackPatterns[1].length - 1) {
							Actor.patternIndex = 0;
						}
						Actor child = Actor.spawn(28, 5,
								this.posX + (Actor.attackPatterns[1][Actor.patternIndex][0] << 8),
								this.posY + (Actor.attackPatterns[1][Actor.patternIndex][1] << 8), this.flipX);
						child.stats = this.stats;
						child.parentId = this.id;
						child.depth = this.depth + Actor.attackPatterns[1][Actor.patternIndex][1];
						child.replaceFlags(16);
						child.team = 0;
					}
					break;

				// Third skill: sequences step from 54 up to 60, then the speeds are zeroed and the
				// chain jumps to 62 + getCopper(). The hero idles when that step ends, and each
				// step clears flag 32 so it can hit.
				case 22:
				case 23:
				case 24:
				case 25:
				case 26:
					if (this.animDone) {
						if (this.sequence < 60) {
							this.clearNoHitFlag(32);
							this.setFrame(this.sequence + 1, true);
						} else {
							this.accumX = 0;
							this.velocityX = 0;
							this.accumY = 0;
							this.velocityY = 0;
							if (this.sequence < 57) {
								this.setFrame(57 + this.stats.getCopper(), true);
							} else if (this.sequence < 62) {
								this.setFrame(62 + this.stats.getCopper(), true);
							} else {
								this.setFrame(0, false);
								this.setState(0);
							}
						}
					}

					// On sequence 54, a hit box launches a kind 30 effect at depth 340 and forces
					// animDone, so the next tick moves on to 55.
					if (this.sequence == 54) {
						this.getBounds(1, boundsBuf);
						if (boundsBuf[0] != boundsBuf[2]) {
							Actor b = Actor.spawn(30, 0, this.posX, this.posY, this.flipX);
							b.parentId = this.id;
							b.depth = 340;
							this.animDone = true;
						}
						break;
					}

					// On sequence 60 + getCopper(), up or down aims the step diagonally by setting
					// the vertical speed to the horizontal magnitude; with no direction held the
					// hero stops.
					if (this.sequence == 57 + this.stats.getCopper() + 3) {
						// steer the final step of the combo by the held direction
						if (Display.isKeyHeld(260) || Display.isKeyDown(260)) {
							this.setFlipX(true);
							this.loadFrameInfo();
							break;
						}
						Display.cancelSelect();
						Display.cancelSelect();
						if (Display.isKeyHeld(1032) || Display.isKeyDown(1032)) {
							this.setFlipX(false);
							this.loadFrameInfo();
							break;
						}
						Display.moveRight();
						Display.moveRight();
						if (Display.isKeyHeld(65) || Display.isKeyDown(65)) {
							this.loadFrameInfo();
							this.velocityY = -Math.abs(this.velocityX);
							break;
						}
						Display.moveUp();
						Display.moveUp();
						Display.moveUp();
						if (Display.isKeyHeld(4098) || Display.isKeyDown(4098)) {
							this.loadFrameInfo();
							this.velocityY = -Math.abs(this.velocityX);
							this.negateVelocity();
							break;
						}
						Display.moveLeft();
						Display.moveLeft();
						Display.moveLeft();
						this.accumX = 0;
						this.velocityX = 0;
						this.accumY = 0;
						this.velocityY = 0;
					}
					break;

				// Hero death: deathPhase picks the sequence, 14 at phase 3, 15 at phases 4..6, 16
				// at phases 8..9 and 12 after phase 13. Once bossDead is set and sequence 12
				// shows, pressing the 1114624 keys sets gameOver and switches to state 19.
				case 28:
					if (this.animDone) {
						if (Actor.deathPhase == 3) {
							this.setFrame(14, false);
						} else if (Actor.deathPhase > 3 && Actor.deathPhase < 7) {
							this.setFrame(15, false);
						} else if (Actor.deathPhase > 7 && Actor.deathPhase < 10) {
							this.setFrame(16, false);
						} else if (Actor.deathPhase > 13) {
							this.setFrame(12, false);
						}
					}
					if (Actor.bossDead && this.sequence == 12) {
						if (!Display.isKeyHeld(1114624)) {
							Display.rejectAction();
						} else {
							Actor.gameOver = true;
							Display.resetKeyState();
							Display.menuCursor = 0;
							Display.changeState(19);
						}
					}
					Main.notifyEffect();
					break;

				case 36:
				case 37:
					if (this.animDone) {
						this.setState(0);
						this.setFrame(0, false);
						this.targetIndex = -1;
						this.engaging = false;
						this.fleeing = false;
					}
					break;

				default:
					break;
				}

				if (this.attackPending) {
					this.hitCounter++;
					if (this.hitCounter >= 5) {
						this.attackPending = false;
					}
				}

				// comboCount survives 20 hero updates without a hit; checkCollisions resets
				// idleCounter on each hit.
				if (++Actor.idleCounter >= 20) {
					Actor.comboCount = 0;
				}

				// Property 12 lists pairs of a sequence and a flash id; each pair matching the
				// current sequence starts its flash.
				for (short i = 0; i < Display.getProperty(12).length; i += 2) {
					if (this.sequence == Display.getProperty(12)[i]) {
						Display.startFlash((byte) Display.getProperty(12)[i + 1]);
					}
				}

				// Unlike enemies and allies, the hero is clamped to the room before actor and tile
				// blocking.
				this.moved = false;
				this.checkCollisions();
				this.clampToRoom();
				this.resolveTiles();

				this.stunTicks--;

				if (this.stunTicks < 0) {
					this.stunTicks = 0;
				}
				break;
			}
			this.applyKinematic();
			break;

		// Projectiles and effects with no unit role are released when their animation ends.
		case 15:
		case 21:
		case 22:
		case 23:
		case 24:
		case 25:
		case 26:
		case 27:
		case 28:
		case 30:
		case 31:
		case 32:
		case 34:
		case 35:
			switch (this.kind) {
			case 15:
			case 22:
			case 23:
			case 24:
			case 25:
			case 26:
			case 27:
			case 28:
				this.checkCollisions();
				if (this.animDone) {
					this.releaseSelf(false);
				}
				// These kinds move five times their horizontal step, so accumX 256 carries them
				// five pixels a tick, while vertical motion is unscaled.
				this.posX += this.accumX * 5;
				this.posY += this.accumY;
				this.accumX += this.velocityX;
				this.accumY += this.velocityY;
				break;
			case 21:
			case 31:
			case 34:
				if (this.animDone) {
					this.releaseSelf(false);
				}
				break;
			// Kind 30 calls Display.triggerPending when its animation ends, before leaving.
			case 30:
				if (this.animDone) {
					Display.triggerPending();
					this.releaseSelf(false);
				}
				break;
			case 32:
				if (this.animDone) {
					this.releaseSelf(false);
				}
				this.checkCollisions();
				break;
			case 35:
				if (this.animDone) {
					Actor.gotItem = false;
					this.releaseSelf(false);
				}
				break;
			default:
				break;
			}
			break;

		// A blocker (kind 16) broken by checkCollisions plays sequence 1. When that ends, the
		// allies drop it as a target and it is released with its map flag.
		case 16:
			switch (this.sequence) {
			case 1:
				if (this.animDone) {
					if (leftAlly != null && leftAlly.targetIndex != -1
							&& Display.actors[leftAlly.targetIndex].id == this.id) {
						leftAlly.targetIndex = -1;
					}
					if (rightAlly != null && rightAlly.targetIndex != -1
							&& Display.actors[rightAlly.targetIndex].id == this.id) {
						rightAlly.targetIndex = -1;
					}
					this.releaseSelf(true);
				}
				break;
			default:
				break;
			}
			break;

		case 20:
			short gateSlot;
			// The gate acts only while the map slot in params[5] has a live actor recorded in
			// Display.spriteStates, and only on an attack press; otherwise input is rejected.
			if ((gateSlot = this.params[5]) >= 0 && Display.spriteStates[gateSlot] >= 0) {
				if (!Display.isKeyHeld(1049088)) {
					Display.rejectAction();
					Display.clearInput();
					break;
				}

				if (Keys.storyPhase == 0 && Display.currentStage == Scene.scenes[0]) {
					Display.enterStage(Keys.returnRoom[0], Keys.returnRoom[1] - 1);
					Keys.leftEnabled = false;
				}

				if (Display.currentStage != null) {
					// The map's pixel midpoint decides direction; 80 tiles give 1280 pixels and a
					// midpoint of 640. From the right half the stage goes to prevLevel with the
					// hero at (44, 182) facing right; from the left half it goes to nextLevel at
					// (600, 182) facing left. If the scene condition is met, the stage is rated
					// and the state changes to 46 instead.
					int midX = Display.mapWidths[0] << 4 >> 1;
					if (this.posX > midX << 8) {
						if (Scene.isConditionMet()) {
							Display.currentStage.computeRating();
							Display.changeState(46);
							break;
						}
						Display.currentStage.prevLevel();
						Display.spawnX = 44;
						Display.spawnY = 182;
						Display.spawnFlip = false;
						break;
					}
					if (Scene.isConditionMet()) {
						Display.currentStage.computeRating();
						Display.changeState(46);
						break;
					}
					Display.currentStage.nextLevel();
					Display.spawnX = 600;
					Display.spawnY = 182;
					Display.spawnFlip = true;
				}
			}
			break;

		case 36:
			// Kind 36 lasts while a combo is counting and is released when comboCount drops to 0.
			if (Actor.comboCount == 0) {
				this.releaseSelf(false);
			}
			break;

		case 37:
			this.checkClear();
			break;

		default:
			break;
		}

		checkFlashFrame(this);
	}

	/**
	 * Prepares a freshly placed actor for its kind: frame table, cleared AI and combat state, then
	 * team, stats, depth or role. While Display.playerLocked is set only the frame table changes,
	 * and kind -1 is left as it is. Enemy stats use the stage's enemy level base plus levelIndex,
	 * plus one.
	 */
	public final void activate() {
		if (this.kind != -1) {
			if (this.kind < FrameSet.offsets.length) {
				this.frames.frameTable = FrameSet.offsets[this.kind];
			}

			if (!Display.playerLocked) {
				this.flags = 0;
				this.clearSteer();
				this.team = (byte) -1;
				this.hitMask = 0;
				this.targetIndex = -1;
				this.parentId = -1;
				this.fleeing = false;
				this.stunTicks = 0;
				this.invulnerable = false;
				Actor.lockedAi = false;
				this.chasing = false;
				this.owner = null;
				this.dropItem = null;
				this.ownerSlot = -1;

				int level = 0;
				if (Display.currentStage != null) {
					level = Display.currentStage.getEnemyLevelBase() + Display.currentStage.levelIndex;
				}

				switch (this.kind) {

				case 0:
				case 4:
				case 7:
				case 8:
				case 9:
				case 12:
				case 14:
					this.team = (byte) 1;
					// These enemies get 20 as the second PlayerStats value; kinds 1, 2, 11 and 13
					// pass their thinkDelay instead.
					this.stats = new PlayerStats((short) (level + 1), (short) 20, this);
					this.setState(0);
					this.thinkDelay = 20;
					return;

				case 1:
				case 2:
					if (MathUtil.randomRange(0, 1) == 0) {
						this.thinkDelay = 80;
					} else {
						this.thinkDelay = 20;
					}
					this.team = (byte) 1;
					this.stats = new PlayerStats((short) (level + 1), this.thinkDelay, this);
					this.setState(0);
					return;

				case 3:
				case 6:
					if (!this.inactive) {
						if (this.kind == 6) {
							leftAlly = this;
							this.thinkDelay = 40;
						} else if (this.kind == 3) {
							rightAlly = this;
							this.thinkDelay = 40;
						}
						this.team = (byte) 0;
						this.setState(0);
						this.attackPending = false;
						this.hitCounter = 0;
						this.team = (byte) 0;
						// In the story trigger room during story phase 0, allies become
						// invulnerable.
						if (Keys.storyPhase == 0 && Display.currentStageId == Keys.triggerRoom[0]
								&& Display.currentEntry == Keys.triggerRoom[1] - 1) {
							this.invulnerable = true;
							return;
						}
					}
					break;

				case 5:
					if (!this.inactive) {
						hero = this;
						// The hero takes a pending spawn point once; -1 marks it as used.
						if (Display.spawnX != -1) {
							this.posX = Display.spawnX << 8;
							Display.spawnX = -1;
						}
						if (Display.spawnY != -1) {
							this.posY = Display.spawnY << 8;
							Display.spawnY = -1;
						}
						this.flipX = Display.spawnFlip;
						this.team = (byte) 0;
						this.setState(0);
						this.attackPending = false;
						this.hitCounter = 0;
						if (Keys.isPhase((byte) 0)) {
							this.invulnerable = false;
						} else {
							this.invulnerable = false;
						}
						if (Keys.storyPhase == 0 && Display.currentStageId == Keys.triggerRoom[0]
								&& Display.currentEntry == Keys.triggerRoom[1] - 1) {
							this.invulnerable = false;
							return;
						}
					}
					break;

				case 10:
				case 15:
					this.team = (byte) 1;
					this.stats = new PlayerStats((short) (level + 1), (short) 20, this);
					this.setState(0);
					this.thinkDelay = 1;
					return;

				case 11:
					if (MathUtil.randomRange(0, 1) == 0) {
						this.thinkDelay = 40;
					} else {
						this.thinkDelay = 20;
					}
					this.team = (byte) 1;
					this.stats = new PlayerStats((short) (level + 1), this.thinkDelay, this);
					this.setState(0);
					return;

				case 13:
					if (!this.inactive) {
						this.thinkDelay = 80;
						this.team = (byte) 1;
						this.stats = new PlayerStats((short) (level + 1), this.thinkDelay, this);
						this.setState(0);
						return;
					}
					break;

				case 16:
					this.replaceFlags(4);
					this.stats = new PlayerStats((short) 0, (short) 0);
					this.team = (byte) 1;
					return;

				case 17:
					// A cutscene actor takes over Display's cutscene. The previous one loses its
					// track (dataIndex -1), the room and slot are recorded, the event clock
					// restarts at -1 and the map record is flagged.
					Display.cutsceneActive = true;
					if (Display.cutsceneActor != null && Display.cutsceneActor != this) {
						Display.cutsceneActor.dataIndex = -1;
					}
					Display.currentRoom = Display.slotToIdOf(this.slotIndex);
					Display.cutsceneSlot = this.slotIndex;
					Display.cutsceneActor = this;
					Display.eventFrame = -1;
					Display.objFlags[this.slotIndex] |= 1024;
					return;

				case 18:
					return;

				case 19:
					this.depth = 341;
					return;

				case 25:
				case 32:
					this.depth = 360;
					break;

				case 30:
				case 31:
					this.depth = 340;
					return;

				case 36:
					this.depth = 680;
					return;

				case 37:
					this.depth = 15;
					switch (this.sequence) {
					case 0:
						// Room trigger sequence 0 starts a kill quota taken from params[0].
						Actor.killCount = 0;
						Actor.requiredKills = this.params[0];
						break;
					default:
						break;
					}
					return;

				default:
					break;
				}
			}
		}
	}

	public static void prepare() {
	}

	/**
	 * Entering a state replaces all flags with that state's entry in stateEntryFlags, dropping bits
	 * set earlier, such as the 8/16 projectile marks. Set extra flags after setState.
	 */
	final void setState(int state) {
		this.state = state;
		this.replaceFlags(stateEntryFlags[this.state]);
	}

	private void replaceFlags(int flag) {
		this.flags = 0;
		this.addFlags(flag);
	}

	private void addFlags(int flag) {
		this.flags |= flag;
	}

	private boolean hasFlag(int flag) {
		if ((this.flags & flag) != 0) {
			return true;
		}
		return false;
	}

	/**
	 * Always clears flag 32, which skill states set on entry, so the current step can hit.
	 */
	private void clearNoHitFlag(int unused) {
		this.flags &= ~0x20;
	}

	/**
	 * Starts an ally attack from the shared MP pool in Display.units (2 for kind 3, 1 for kind 6).
	 * In skill mode (thinkDelay 90), kind 3 pays skillLevels[0] percent of max MP (10 percent of
	 * 200 is 20), casts one of three skills that each check their own cost, and rerolls
	 * thinkDelay. Otherwise it plays a combo step, lastFrame + 1 inside the window, capped at 38
	 * for kind 3 and 35 for kind 6. Kind 6 first tries its first skill on a random roll when MP
	 * allows.
	 */
	private void startAllyAttack() {
		int used = 0;
		short mp = 0;
		short maxMp = 0;
		switch (this.kind) {
		case 3:
			mp = Display.units[2].currentMp;
			maxMp = Display.units[2].maxMp;
			break;
		case 5:
			mp = Display.units[0].currentMp;
			maxMp = Display.units[0].maxMp;
			break;
		case 6:
			mp = Display.units[1].currentMp;
			maxMp = Display.units[1].maxMp;
			break;
		default:
			break;
		}
		switch (this.kind) {
		case 3:
			if (this.thinkDelay == 90) {
				if (mp >= maxMp * Display.units[2].skillLevels[0] / 100) {
					Display.units[2].currentMp -= maxMp * Display.units[2].skillLevels[0] / 100;
					if (MathUtil.randomRange(1, 100) < 20) {
						this.castThirdSkill();
					} else if (MathUtil.randomRange(1, 100) < 50) {
						this.castFirstSkill();
					} else {
						this.castSecondSkill();
					}
				} else {
					this.setFrame(34, false);
					this.setState(5);
				}
				if (MathUtil.randomRange(1, 100) < 30) {
					this.thinkDelay = 90;
					return;
				}
				this.thinkDelay = 40;
				return;
			}
			if (!this.attackPending) {
				this.setFrame(34, false);
			} else if (this.lastFrame != 38) {
				this.setFrame(this.lastFrame + 1, false);
			}
			this.setState(5);
			break;
		case 6:
			if (mp >= maxMp * Display.units[1].skillLevels[0] / 100 && MathUtil.randomRange(1, 100) < 40) {
				used = 1;
				Display.units[1].currentMp -= maxMp * Display.units[1].skillLevels[0] / 100;
			}
			if (used != 0) {
				if (Display.units[1].currentMp > 0) {
					this.castFirstSkill();
					return;
				}
				break;
			}
			if (!this.attackPending) {
				this.setFrame(34, false);
			} else if (this.lastFrame != 35) {
				this.setFrame(this.lastFrame + 1, false);
			}
			this.setState(5);
			return;
		default:
			break;
		}
	}

	/**
	 * Plays the next combo step: sequence 34 when no window is open, otherwise lastFrame + 1. The
	 * hero stops at 38 and enters state 5; kind 6 stops at 35 and also spawns a kind 26 child at
	 * its own position.
	 */
	private void continueCombo() {
		if (this.stats == null) {
			return;
		}
		short mp = this.stats.currentMp;
		short maxMp = this.stats.maxMp;
		switch (this.kind) {
		case 3: {
			short otherMp = Display.units[2].currentMp;
			short otherMax = Display.units[2].maxMp;
			break;
		}
		case 5: {
			short otherMp = Display.units[0].currentMp;
			short otherMax = Display.units[0].maxMp;
			break;
		}
		case 6: {
			short otherMp = Display.units[1].currentMp;
			short otherMax = Display.units[1].maxMp;
			break;
		}
		default:
			break;
		}
		switch (this.kind) {
		case 5:
			if (!this.attackPending) {
				this.setFrame(34, false);
			} else if (this.lastFrame != 38) {
				this.setFrame(this.lastFrame + 1, false);
			}
			this.setState(5);
			return;
		case 6:
			if (!this.attackPending) {
				this.setFrame(34, false);
			} else if (this.lastFrame != 35) {
				this.setFrame(this.lastFrame + 1, false);
			}
			spawnChild(this, 26, 0, 0, 0, true);
			break;
		default:
			break;
		}
	}

	/**
	 * First skill. It costs skillLevels[0] + (gold + 1) * 10 MP, so 5 and level 2 cost
	 * 35. Nothing happens when MP is short.
	 */
	final void castFirstSkill() {
		short mp = this.stats.currentMp;
		short maxMp = this.stats.maxMp;
		switch (this.kind) {
		case 3: {
			mp = Display.units[2].currentMp;
			short otherMax = Display.units[2].maxMp;
			break;
		}
		case 5: {
			mp = Display.units[0].currentMp;
			short otherMax = Display.units[0].maxMp;
			break;
		}
		case 6: {
			mp = Display.units[1].currentMp;
			short otherMax = Display.units[1].maxMp;
			break;
		}
		default:
			break;
		}
		switch (this.kind) {
		case 3:
			if (Display.units[2] != null && mp >= Display.units[2].skillLevels[0]
					+ (Display.units[2].gold + 1) * 10) {
				this.setFrame(39 + this.stats.gold, false);
				this.setState(10 + Display.units[2].gold);
				Display.units[2].currentMp -= Display.units[2].skillLevels[0]
						+ (Display.units[2].gold + 1) * 10;
			}
			break;
		case 5:
			// The hero's first skill starts at 39 + 2 * gold and the allies' at 39 + gold, always
			// in state 10 + gold. The MP check and cost use the shared Display.units pool.
			if (mp >= Display.units[0].skillLevels[0] + (Display.units[0].gold + 1) * 10) {
				Main.notifyEffect();
				this.setFrame(39 + (Display.units[0].gold << 1), false);
				this.setState(10 + Display.units[0].gold);
				Actor.spawnOffset = 0;
				Display.units[0].currentMp -= Display.units[0].skillLevels[0]
						+ (Display.units[0].gold + 1) * 10;
				return;
			}
			break;
		case 6:
			if (Display.units[1] != null && mp >= Display.units[1].skillLevels[0]
					+ (Display.units[1].gold + 1) * 10) {
				this.setFrame(39 + Display.units[1].gold, false);
				this.setState(10 + Display.units[1].gold);
				Display.units[1].currentMp -= Display.units[1].skillLevels[0]
						+ (Display.units[1].gold + 1) * 10;
				return;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Second skill for kinds 3 and 5. It costs skillLevels[1] + (silver + 1) * 10 from the shared
	 * pool, so silver 1 with level 8 costs 28, and plays sequence 49 + silver in state 16 +
	 * silver. Kind 6 casts nothing here, and a short pool does nothing.
	 */
	final void castSecondSkill() {
		short mp = this.stats.currentMp;
		short maxMp = this.stats.maxMp;
		switch (this.kind) {
		case 3: {
			mp = Display.units[2].currentMp;
			short otherMax = Display.units[2].maxMp;
			break;
		}
		case 5: {
			mp = Display.units[0].currentMp;
			short otherMax = Display.units[0].maxMp;
			break;
		}
		case 6: {
			mp = Display.units[1].currentMp;
			System.out.println("current mp :" + mp + "    MPMAX = " + maxMp);
			short otherMax = Display.units[1].maxMp;
			break;
		}
		default:
			break;
		}
		switch (this.kind) {
		case 3:
			if (Display.units[2] != null && mp >= Display.units[2].skillLevels[1]
					+ (Display.units[2].silver + 1) * 10) {
				this.setFrame(49 + Display.units[2].silver, false);
				this.setState(16 + Display.units[2].silver);
				Display.units[2].currentMp -= Display.units[2].skillLevels[1]
						+ (Display.units[2].silver + 1) * 10;
			}
			break;
		case 5:
			if (mp >= Display.units[0].skillLevels[1] + (Display.units[0].silver + 1) * 10) {
				Main.notifyEffect();
				this.setFrame(49 + Display.units[0].silver, false);
				this.setState(16 + Display.units[0].silver);
				Display.units[0].currentMp -= Display.units[0].skillLevels[1]
						+ (Display.units[0].silver + 1) * 10;
				return;
			}
			break;
		case 6:
			if (Display.units[1] == null) {
				return;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Third skill for all three party kinds. It costs skillLevels[2] + (copper + 1) * 10, so
	 * copper 0 with level 5 costs 15, and starts at sequence 54 in state 22 + copper; a short pool
	 * does nothing.
	 */
	final void castThirdSkill() {
		short mp = this.stats.currentMp;
		short maxMp = this.stats.maxMp;
		switch (this.kind) {
		case 3: {
			mp = Display.units[2].currentMp;
			short otherMax = Display.units[2].maxMp;
			break;
		}
		case 5: {
			mp = Display.units[0].currentMp;
			short otherMax = Display.units[0].maxMp;
			break;
		}
		case 6: {
			mp = Display.units[1].currentMp;
			short otherMax = Display.units[1].maxMp;
			break;
		}
		default:
			break;
		}
		switch (this.kind) {
		case 3:
			if (Display.units[2] != null && mp >= Display.units[2].skillLevels[2]
					+ (Display.units[2].copper + 1) * 10) {
				this.setFrame(54, false);
				this.setState(22 + Display.units[2].copper);
				Display.units[2].currentMp -= Display.units[2].skillLevels[2]
						+ (Display.units[2].copper + 1) * 10;
			}
			break;
		case 5:
			if (mp >= Display.units[0].skillLevels[2] + (Display.units[0].copper + 1) * 10) {
				Main.notifyEffect();
				this.setFrame(54, false);
				this.setState(22 + Display.units[0].copper);
				Display.units[0].currentMp -= Display.units[0].skillLevels[2]
						+ (Display.units[0].copper + 1) * 10;
				return;
			}
			break;
		case 6:
			if (Display.units[1] != null && mp >= Display.units[1].skillLevels[2]
					+ (Display.units[1].copper + 1) * 10) {
				this.setFrame(54, false);
				this.setState(22 + Display.units[1].copper);
				Display.units[1].currentMp -= Display.units[1].skillLevels[2]
						+ (Display.units[1].copper + 1) * 10;
				return;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Spawns a child of kind type at an offset from the parent, with offsetX mirrored by facing; a
	 * parent at x 100 facing left with offsetX 40 puts it at x 60. The child shares stats, team
	 * and facing and sits one depth above. It is inactive when isChild is set, and is marked as an
	 * enemy projectile (flag 8) for team 1 or a party projectile (flag 16) otherwise.
	 */
	private static Actor spawnChild(Actor parent, int type, int param, int offsetX, int offsetY, boolean isChild) {

		int direction = 1;
		if (parent.flipX) {
			direction = -1;
		}

		Actor child = Actor.spawn(type, param, parent.posX + (direction * offsetX << 8),
				parent.posY + (offsetY << 8), parent.flipX);

		child.stats = parent.stats;
		child.parentId = parent.id;
		child.team = parent.team;
		child.inactive = isChild;

		child.depth = parent.depth + 1;

		if (child.team == 1) {
			child.replaceFlags(8);
		} else {
			child.replaceFlags(16);
		}
		return child;
	}

	/**
	 * Pushes the body box back inside the map (16 pixels per tile) and sets moved. A map 40 tiles
	 * wide is 640 pixels, so a right edge at 650 moves the actor 10 pixels left. After a top
	 * correction the bottom is not checked in the same call.
	 */
	private void clampToRoom() {

		getBounds(0, boundsBuf);

		if (boundsBuf[0] < 0) {
			posX = posX + (0 - boundsBuf[0] << 8);
			moved = true;
		} else if (boundsBuf[2] > Display.mapWidths[0] << 4) {
			posX = posX - (boundsBuf[2] - (Display.mapWidths[0] << 4) << 8);
			moved = true;
		}

		if (boundsBuf[1] < 0) {
			posY = posY + (0 - boundsBuf[1] << 8);
			moved = true;
			return;
		}
		if (boundsBuf[3] > Display.mapHeights[0] << 4) {
			posY = posY - (boundsBuf[3] - (Display.mapHeights[0] << 4) << 8);
			moved = true;
		}
	}

	static void resetCooldown() {
		Actor.cooldownCount = 0;
		Actor.pendingTarget = -1;
	}

	/**
	 * After an enemy attack, roughly one roll in five goes idle and flees, and every other roll
	 * picks a new attack through chooseAction.
	 */
	private void randomAction() {

		this.fleeing = false;
		int action;
		if ((action = MathUtil.randomRange(0, 100)) < 20) {
			this.setState(0);
			this.setFrame(0, false);
			this.fleeing = true;
			return;
		}
		if (action < 70) {
			this.chooseAction();
			return;
		}
		if (action < 101) {
			this.chooseAction();
		}
	}

	/**
	 * Sets the attack state and sequence for the enemy kind. The listed kinds mostly use sequence
	 * 13 with a state chosen per kind; kind 0 picks at random between sequence 13 in state 44 and
	 * 14 in state 38. Kinds not listed do nothing.
	 */
	private void chooseAction() {

		switch (this.kind) {

		case 0:
			if (MathUtil.randomRange(0, 100) < 50) {
				this.setFrame(13, false);
				this.setState(44);
				return;
			}
			if (this.thinkDelay == 20) {
				this.setFrame(14, false);
				this.setState(38);
			}
			if (this.thinkDelay == 80) {
				this.setFrame(14, false);
				this.setState(38);
			}
			break;

		case 1:
		case 3:
		case 8:
		case 10:
		case 11:
		case 12:
		case 14:
		case 15:
			this.setFrame(13, false);
			this.setState(44);
			return;

		case 2:
			this.setFrame(13, false);
			this.setState(34);
			return;

		case 4:
			this.setFrame(13, false);
			this.setState(35);
			return;

		case 7:
			this.setFrame(13, false);
			this.setState(36);
			return;

		case 9:
			if (MathUtil.randomRange(0, 100) < 100) {
				this.setFrame(13, false);
				this.setState(41);
				return;
			}
			this.setFrame(14, false);
			this.setState(37);
			return;

		case 13:
			this.setFrame(13, false);
			this.setState(33);
			return;

		default:
			break;
		}
	}

	/**
	 * Enemy steering for the idle and walking states; results go into moveFlags and steerFlags for
	 * update, or into a pause in state 32.
	 */
	private void chaseTarget() {

		switch (this.state) {

		case 0:
		case 1:
		case 2:
		case 3:
		case 4:

			// The pool is walked as a chain starting at Display.actorCount and following
			// Display.actorIndex until a negative index.
			int listHead = Display.actorCount;

			this.getFootBounds(0, Actor.bufOther);
			// Only the hero and the allies are candidates. The score is the product of the
			// horizontal and vertical gaps between foot strips on the facing sides, starting from
			// 76800 (240 * 320). Candidates more than 280 pixels to the right or 360 below are
			// skipped.
			int bestDist = 76800;

			if (this.targetIndex == -1) {

				while (listHead >= 0) {
					short next = Display.actorIndex[listHead];
					Actor a = Display.actors[listHead];

					if ((hero != null && a.id == hero.id || rightAlly != null && a.id == rightAlly.id
							|| leftAlly != null && a.id == leftAlly.id) && !Actor.lockedAi && a.parentId != this.id
							&& a != this) {
						int dx = a.posX - this.posX >> 8;
						int dy = a.posY - this.posY >> 8;

						if (dx > 280 || dy > 360) {
							listHead = next;
							continue;
						}
						a.getFootBounds(0, Actor.bufSelf);
						int dist;

						if (dx > 0) {
							if (dy > 0) {
								dist = (Actor.bufSelf[0] - Actor.bufOther[2]) * (Actor.bufSelf[1] - Actor.bufOther[3]);
							} else {
								dist = (Actor.bufSelf[0] - Actor.bufOther[2]) * (Actor.bufOther[3] - Actor.bufSelf[1]);
							}
						} else if (dy > 0) {
							dist = (Actor.bufOther[0] - Actor.bufSelf[2]) * (Actor.bufOther[3] - Actor.bufSelf[1]);
						} else {
							dist = (Actor.bufOther[0] - Actor.bufSelf[2]) * (Actor.bufOther[1] - Actor.bufSelf[3]);
						}

						if (Math.abs(dist) < bestDist) {
							bestDist = Math.abs(dist);
							this.targetIndex = listHead;
						}
					}

					listHead = next;
				}
			}

			this.clearSteer();

			Actor target = null;

			if (this.targetIndex != -1) {
				target = Display.actors[this.targetIndex];
				if (!this.chasing) {
					this.chasing = true;
				}
			}

			if (target != null && Actor.lockedAi) {
				targetIndex = -1;
				chasing = false;
				engaging = false;
				fleeing = false;
				return;
			}
			if (target == null) {
				targetIndex = -1;
				chasing = false;
				engaging = false;
				fleeing = false;
				return;
			}

			int dx = target.posX - this.posX >> 8;
			int dy = target.posY - this.posY >> 8;

			// A target 240 pixels or more away horizontally is dropped.
			if (Math.abs(dx) >= 240) {
				targetIndex = -1;
				chasing = false;
				engaging = false;
				fleeing = false;
				return;
			}

			target.getFootBounds(0, bufOther);
			// The attack range is the target's foot width plus thinkDelay horizontally and the
			// foot height minus 1 vertically, so a 30-pixel-wide target and thinkDelay 20 give 50
			// by 19.
			int attackRangeX = Math.abs(bufOther[2] - bufOther[0]) + thinkDelay;
			int attackRangeY = Math.abs(bufOther[3] - bufOther[1]) - 1;

			if (!fleeing && !engaging) {
				if (Math.abs(dx) <= attackRangeX && Math.abs(dy) <= attackRangeY) {
					// Closer than range - 10, the enemy backs off to keep its spacing, and after
					// 10 such ticks it turns and attacks anyway. Otherwise it faces the target and
					// requests an attack.
					if (Math.abs(dx) < attackRangeX - 10) {
						if (dx < 0) {
							setFlipX(false);
							addMoveFlag(8);
						} else {
							setFlipX(true);
							addMoveFlag(4);
						}
						this.stuckCount++;
						if (this.stuckCount >= 10) {
							if (dx < 0) {
								this.setFlipX(true);
							} else {
								this.setFlipX(false);
							}
							this.clearSteer();
							this.addSteer(512);
						}
					} else {
						this.stuckCount = 0;
						if (this.targetIndex != -1) {
							if (dx > 0) {
								setFlipX(false);
							} else {
								setFlipX(true);
							}
							this.clearSteer();
							this.addSteer(512);
						}
					}

					// If the room edge stopped it, it turns around, or on a high roll starts
					// engaging.
					if (moved) {
						if (MathUtil.randomRange(1, 10) > 8) {
							engaging = true;
							return;
						}
						setFlipX(!flipX);
						return;
					}
					break;
				}

				stuckCount = 0;

				// Out of range, it closes the horizontal distance first, then the vertical.
				if (Math.abs(dx) >= attackRangeX) {
					if (dx < 0) {
						setFlipX(true);
						addMoveFlag(4);
						return;
					}
					setFlipX(false);
					addMoveFlag(8);
					return;
				}
				if (Math.abs(dy) > attackRangeY) {
					if (dy < 0) {
						addMoveFlag(1);
						return;
					}
					addMoveFlag(2);
					return;
				}
				break;
			}

			// Engaging turns around and steps that way, then attacks if still in range, or drops
			// the target otherwise. The mode lasts one tick.
			if (engaging) {
				stuckCount = 0;

				if (Math.abs(dx) > 0) {
					if (!flipX) {
						setFlipX(true);
						addMoveFlag(4);
					} else {
						setFlipX(false);
						addMoveFlag(8);
					}

					if (Math.abs(dx) > attackRangeX) {
						engaging = false;
						fleeing = false;
						targetIndex = -1;
					} else {
						clearSteer();
						addSteer(512);
					}
				}

				engaging = false;
				return;
			}

			// Fleeing keeps it moving away while within range plus 100 - thinkDelay / 2 pixels,
			// which is 90 more for thinkDelay 20. Beyond that it stops fleeing and pauses in state
			// 32.
			if (Math.abs(dx) <= attackRangeX + (100 - (this.thinkDelay >> 1))) {
				if (dx < 0) {
					setFlipX(false);
					addMoveFlag(8);
				} else {
					setFlipX(true);
					addMoveFlag(4);
				}

				if (moved) {
					fleeing = false;
					targetIndex = -1;
				}
				if (Math.abs(dx) < attackRangeX - 10) {
					this.stuckCount++;
					if (this.stuckCount >= 10) {
						if (dx < 0) {
							this.setFlipX(true);
						} else {
							this.setFlipX(false);
						}
						this.clearSteer();
						this.addSteer(512);
						return;
					}
				}
				break;
			}

			this.fleeing = false;
			this.targetIndex = -1;
			this.setFrame(0, false);
			this.setState(32);
			break;

		default:
			break;
		}
	}

	/**
	 * Rolls the next ally move once for each party reference present, in the order leftAlly,
	 * rightAlly, hero, so later rolls override earlier ones. Without a target, or on a low roll
	 * (below 10, or below 40 in the hero block), the ally pauses in state 32. Middle rolls call
	 * startAllyAttack, and the highest rolls go idle and flee.
	 */
	private void rollAllyAction() {

		if (leftAlly != null) {
			fleeing = false;
			int rnd;
			if (targetIndex != -1 && (rnd = MathUtil.randomRange(0, 50)) >= 10) {
				if (rnd < 40) {
					startAllyAttack();
				} else if (rnd < 50) {
					setState(0);
					setFrame(0, false);
					fleeing = true;
				}
			} else {
				setFrame(0, false);
				setState(32);
			}
		}

		if (rightAlly != null) {
			fleeing = false;
			int rnd;
			if (targetIndex != -1 && (rnd = MathUtil.randomRange(0, 100)) >= 10) {
				if (rnd < 90) {
					startAllyAttack();
				} else if (rnd < 100) {
					setState(0);
					setFrame(0, false);
					fleeing = true;
				}
			} else {
				setFrame(0, false);
				setState(32);
			}
		}

		if (hero != null) {
			fleeing = false;
			int rnd;
			if (targetIndex != -1 && (rnd = MathUtil.randomRange(0, 100)) >= 40) {
				if (rnd < 90) {
					startAllyAttack();
					return;
				}
				if (rnd < 100) {
					setState(0);
					setFrame(0, false);
					fleeing = true;
					return;
				}
			} else {
				setFrame(0, false);
				setState(32);
			}
		}
	}

	/**
	 * Ally steering for the idle and walking states. It picks the nearest hostile actor or follows
	 * a party member, and writes moveFlags and steerFlags for update.
	 */
	private void chooseTargetAi() {

		switch (this.state) {

		case 0:
		case 1:
		case 2:
		case 3:
		case 4:

			int listHead = Display.actorCount;

			this.getFootBounds(0, Actor.bufOther);
			int bestDist = 76800;

			if (this.targetIndex == -1 && !Actor.lockedAi) {

				while (listHead >= 0) {
					short next = Display.actorIndex[listHead];
					Actor a = Display.actors[listHead];

					// Candidates must be hostile, not a blocker (kind 16) and not this ally's own
					// child. Scoring matches chaseTarget, within 240 by 320 pixels.
					if (isHostileTo(a) && a.kind != 16 && a.parentId != this.id && a != this) {

						int dx = a.posX - this.posX >> 8;
						int dy = a.posY - this.posY >> 8;

						if (dx > 240 || dy > 320) {
							listHead = next;
							continue;
						}
						// allies avoid picking the same target
						if (this == rightAlly) {
							// This applies only once a candidate has been picked: a candidate the
							// other ally holds is skipped and bestDist restarts at 76800, so the
							// next candidate replaces the pick.
							if (leftAlly != null && leftAlly.targetIndex == listHead && this.targetIndex != -1) {
								listHead = next;
								bestDist = 76800;
								continue;
							}
						} else if (this == leftAlly && rightAlly != null && rightAlly.targetIndex == listHead
								&& this.targetIndex != -1) {
							listHead = next;
							bestDist = 76800;
							continue;
						}
						a.getFootBounds(0, Actor.bufSelf);
						int dist;

						if (dx > 0) {
							if (dy > 0) {
								dist = (Actor.bufSelf[0] - Actor.bufOther[2]) * (Actor.bufSelf[1] - Actor.bufOther[3]);
							} else {
								dist = (Actor.bufSelf[0] - Actor.bufOther[2]) * (Actor.bufOther[3] - Actor.bufSelf[1]);
							}
						} else if (dy > 0) {
							dist = (Actor.bufOther[0] - Actor.bufSelf[2]) * (Actor.bufOther[3] - Actor.bufSelf[1]);
						} else {
							dist = (Actor.bufOther[0] - Actor.bufSelf[2]) * (Actor.bufOther[1] - Actor.bufSelf[3]);
						}

						if (Math.abs(dist) < bestDist) {
							bestDist = Math.abs(dist);
							this.targetIndex = listHead;
						}
					}

					listHead = next;
				}
			}

			this.clearSteer();

			Actor target;

			// With no target, the right ally follows the left one when Keys.leftEnabled is set;
			// otherwise allies follow the hero.
			if (this.targetIndex != -1) {
				target = Display.actors[this.targetIndex];
			} else if (this == rightAlly) {
				if (Keys.leftEnabled && leftAlly != null) {
					target = leftAlly;
				} else {
					target = hero;
				}
			} else {
				target = hero;
			}

			if (target == null) {
				targetIndex = -1;
				engaging = false;
				fleeing = false;
			}

			if (target != null) {

				int dx;
				int dy;
				// Follow offsets of 5000 fixed-point units, about 19 pixels, keep the two allies
				// on opposite sides of what they follow.
				if (this == leftAlly) {
					dx = target.posX - this.posX + 5000 >> 8;
					dy = target.posY - this.posY >> 8;
				} else {
					dx = target.posX - this.posX - 5000 >> 8;
					dy = target.posY - this.posY >> 8;
				}

				target.getFootBounds(0, Actor.bufOther);
				int tbx = Math.abs(bufOther[2] - bufOther[0]);
				int tby = Math.abs(bufOther[3] - bufOther[1]);

				// A leader that is not an enemy and is 240 pixels or more away resets the AI for
				// this tick.
				if (Math.abs(dx) >= 240 && !Display.isEnemyKind(target.kind)) {
					targetIndex = -1;
					engaging = false;
					fleeing = false;
					return;
				}

				// Following uses a wider box, three times the foot width and five times its
				// height, so 30 by 20 becomes 90 by 100.
				if (targetIndex == -1) {
					tbx += tbx << 1;
					tby += tby << 2;
				}

				if (!fleeing && !engaging) {
					if (Math.abs(dx) <= tbx && Math.abs(dy) <= tby) {
						// Too close to a real target it backs off; otherwise it faces the target
						// and requests an attack. If the room edge stopped it, it turns, rolls its
						// next move and starts engaging.
						if (Math.abs(dx) < tbx - 10 && targetIndex != -1) {
							if (dx < 0) {
								setFlipX(false);
								addMoveFlag(8);
							} else {
								setFlipX(true);
								addMoveFlag(4);
							}
						} else if (targetIndex != -1) {
							if (dx > 0) {
								setFlipX(false);
							} else {
								setFlipX(true);
							}
							this.clearSteer();
							this.addSteer(512);
						}

						if (moved) {
							setFlipX(!flipX);
							if (targetIndex != -1) {
								this.clearSteer();
								this.rollAllyAction();
							}
							engaging = true;
						}
					} else if (Math.abs(dy) > tby) {
						if (dy < 0) {
							addMoveFlag(1);
						} else {
							addMoveFlag(2);
						}
					} else if (Math.abs(dx) > tbx) {
						if (dx < 0) {
							setFlipX(true);
							addMoveFlag(4);
						} else {
							setFlipX(false);
							addMoveFlag(8);
						}
					}

					// Within thinkDelay pixels of a real target it stops steering and rolls its
					// next action.
					if (targetIndex != -1 && Math.abs(dx) <= thinkDelay && Math.abs(dy) <= tby) {
						clearSteer();
						rollAllyAction();
						return;
					}
					break;
				}

				if (engaging) {
					if (Math.abs(dx) > 0) {
						if (flipX) {
							setFlipX(true);
							addMoveFlag(4);
						} else {
							setFlipX(false);
							addMoveFlag(8);
						}

						if (Math.abs(dx) > tbx) {
							engaging = false;
							fleeing = false;
							targetIndex = -1;
						}

						if (!target.engaging && !target.fleeing || Math.abs(dx) > thinkDelay
								|| Math.abs(dy) > tby) {
							break;
						}
						clearSteer();
						rollAllyAction();
						return;
					}
					break;
				}

				// Fleeing keeps it moving away within range plus 100 - thinkDelay / 2 pixels. Near
				// a target that is neither engaging nor fleeing, it stops fleeing at thinkDelay +
				// 20 pixels, and past the outer range it pauses in state 32.
				if (Math.abs(dx) <= tbx + (100 - (this.thinkDelay >> 1))) {
					if (dx < 0) {
						setFlipX(false);
						addMoveFlag(8);
					} else {
						setFlipX(true);
						addMoveFlag(4);
					}

					if (moved) {
						fleeing = false;
						engaging = true;
						targetIndex = -1;
					}

					if (!target.engaging && !target.fleeing) {
						if (Math.abs(dx) >= thinkDelay + 20) {
							fleeing = false;
							targetIndex = -1;
							return;
						}
						break;
					}

					if (Math.abs(dx) <= thinkDelay && Math.abs(dy) <= tby) {
						clearSteer();
						rollAllyAction();
						return;
					}
					break;
				}

				this.fleeing = false;
				this.targetIndex = -1;
				this.setFrame(0, false);
				this.setState(32);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * The first test passes only solid actors or marked projectiles. After that, membership in
	 * Display.colorTable (the party kinds) or bonusIds, or opposite teams 0 and 1, makes a it hostile.
	 */
	private boolean isHostileTo(Actor a) {

		if (!Display.isSolidActor(a) && !a.hasFlag(8) && !a.hasFlag(16)) {
			return false;
		}

		// Actors other than the hero, the allies and team 0 projectiles with flag 16 find the
		// kinds in colorTable hostile; those party actors instead find any actor passing
		// isPlayerActor hostile.
		if (this != hero && this != leftAlly && this != rightAlly && (this.team != 0 || !this.hasFlag(16))) {
			if (this.hasFlag(8)) {
				for (byte i = 0; i < Display.colorTable.length; i++) {
					if (a.kind == Display.colorTable[i]) {
						return true;
					}
				}
			} else {
				for (byte i = 0; i < Display.colorTable.length; i++) {
					if (a.kind == Display.colorTable[i]) {
						return true;
					}
				}
			}
		} else if (Display.isPlayerActor(a)) {
			return true;
		}

		// Kinds listed in bonusIds (16, the breakable blocker) are hostile to every actor that
		// passes the first test.
		for (byte i = 0; i < Display.bonusIds.length; i++) {
			if (a.kind == Display.bonusIds[i]) {
				return true;
			}
		}

		if (this.team == 0) {
			if (a.team == 1) {
				return true;
			}
		} else if (this.team == 1 && a.team == 0) {
			return true;
		}

		return false;
	}

	private void clearSteer() {
		this.steerFlags = 0;
		this.moveFlags = 0;
	}

	/**
	 * Always sets the attack bit 0x200, whatever is passed.
	 */
	private void addSteer(int unused) {
		this.steerFlags |= 0x200;
	}

	private void addMoveFlag(int flag) {
		this.moveFlags |= flag;
	}

	private boolean hasSteer(int flag) {
		if ((this.steerFlags & flag) != 0) {
			return true;
		}
		return false;
	}

	private boolean hasMove(int flag) {
		if ((this.moveFlags & flag) != 0) {
			return true;
		}
		return false;
	}

	private void saveVelocity() {
		this.savedVelX = this.velocityX;
		this.savedVelY = this.velocityY;
	}

	private void moveByVelocity() {
		this.posX += this.velocityX;
		this.posY += this.velocityY;
	}

	private void restoreVelocity() {
		this.velocityX = this.savedVelX;
		this.velocityY = this.savedVelY;
	}

	/**
	 * Moves the actor by its velocity along one axis, horizontal first, when the tiles ahead
	 * allow. If scanTilesX or scanTilesY finds a solid cell in the five ahead, pushOutX or
	 * pushOutY places it against the tile instead. Flag 1 skips all of this, and the frame
	 * velocity is restored at the end because push-out changes it.
	 */
	private void stepMovement() {

		this.saveVelocity();
		this.getBounds(0, boundsBuf);
		int scanResult;
		Actor.scanStart = -1;

		if (this.hasFlag(1)) {
			return;
		}

		if (this.movingLeft()) {
			if ((scanResult = this.scanTilesX(boundsBuf, 1)) == -1) {
				this.moveByVelocity();
			} else if (scanResult == 10) {
				this.pushOutX(1);
			}
		} else if (this.movingRight()) {
			if ((scanResult = this.scanTilesX(boundsBuf, 2)) == -1) {
				this.moveByVelocity();
			} else if (scanResult == 10) {
				this.pushOutX(2);
			}
		} else if (this.movingUp()) {
			if ((scanResult = this.scanTilesY(boundsBuf, 3)) == -1) {
				this.moveByVelocity();
			} else if (scanResult == 10) {
				this.pushOutY(3);
			}
		} else if (this.movingDown()) {
			if ((scanResult = this.scanTilesY(boundsBuf, 4)) == -1) {
				this.moveByVelocity();
			} else if (scanResult == 10) {
				this.pushOutY(4);
			}
		}
		this.restoreVelocity();
	}

	private boolean movingLeft() {
		if (this.velocityX < 0) {
			return true;
		}
		return false;
	}

	private boolean movingRight() {
		if (this.velocityX > 0) {
			return true;
		}
		return false;
	}

	private boolean movingUp() {
		if (this.velocityY < 0) {
			return true;
		}
		return false;
	}

	private boolean movingDown() {
		if (this.velocityY > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Allocates rows lines of five cells, all set to -1 for passable.
	 */
	private static void initGrid(int rows) {

		Actor.grid = new byte[rows][5];

		for (int cellRow = 0; cellRow < rows; cellRow++) {
			for (int cellCol = 0; cellCol < 5; cellCol++) {
				Actor.grid[cellRow][cellCol] = -1;
			}
		}
	}

	/**
	 * Fills grid with the collision values of five columns outward from the leading edge, for tile
	 * rows from 20 pixels above posY (5120 fixed point, the foot height) down to posY. Returns 10
	 * if any cell is solid or left of the map, else -1. For posY 200, the rows run from 180 / 16 =
	 * 11 to 12, which is one row.
	 */
	private int scanTilesX(short[] boundary, int direction) {

		int startCol;

		if (direction == 1) {
			startCol = boundary[0] < 0 ? -1 : boundary[0] / 16;
		} else if (direction == 2) {
			startCol = boundary[2] < 0 ? -1 : boundary[2] / 16;
		} else {
			return -1;
		}

		int startRow = this.posY - 5120 < 0 ? -1 : (this.posY - 5120 >> 8) / 16;
		int bottomRow = (this.posY >> 8) / 16;
		int n_rows = bottomRow - startRow;

		Actor.initGrid(n_rows);

		int scanCol = startCol;
		scanStart = startCol;
		int anyHit = 0;

		for (int r = 0; r < n_rows; r++) {
			for (int col = 0; col < 5; col++) {

				if (direction == 1) {
					scanCol = Actor.scanStart - col;
				} else if (direction == 2) {
					scanCol = Actor.scanStart + col;
				}

				// Columns left of the map count as a wall with value 15.
				if (scanCol < 0) {
					Actor.grid[r][col] = 15;
					anyHit = 1;
				} else {
					int tileId;

					// tileAt gives the cell index; the collision layer (map layer 2) holds a
					// negative value for a passable cell.
					if ((tileId = Display.tileAt(scanCol, startRow + r)) >= 0) {
						tileId = Display.mapTiles[2][tileId];
					}

					if (tileId >= 0) {
						Actor.grid[r][col] = (byte) tileId;
						anyHit = 1;
					}
				}
			}
		}

		if (anyHit != 0) {
			return 10;
		}
		return -1;
	}

	/**
	 * Finds where a horizontal move meets the scanned wall. Fast moves are tried in 15-pixel
	 * chunks (3840); under 16 pixels the whole saved speed is used. A solid cell at the reached
	 * column stops the edge one pixel before the tile; with none, and the full speed tried, the
	 * actor moves freely. For example, moving right with the right edge at 95 and speed 8 reaches
	 * column 103 / 16 = 6, one past scanStart 5; if that cell is solid, posX shifts by 96 - 95 - 1
	 * = 0 and the edge stays at 95.
	 */
	private void pushOutX(int dir) {

		int barrier = 0;
		boolean exhausted = false;

		for (int trial = 0; trial < 5; trial++) {

			int step;
			if (Math.abs(this.velocityX >> 8) >= 16) {
				if (dir == 1) {
					this.velocityX += 3840;
					step = -3840;
				} else {
					this.velocityX -= 3840;
					step = 3840;
				}
			} else {
				exhausted = true;
				this.restoreVelocity();
				step = this.velocityX;
			}

			int tileCol;
			if (dir == 1) {
				tileCol = (boundsBuf[0] + (step >> 8)) / 16;
				barrier = Actor.scanStart - tileCol;
			} else {
				tileCol = (boundsBuf[2] + (step >> 8)) / 16;
				barrier = tileCol - Actor.scanStart;
			}

			for (int gridLine = 0; gridLine < Actor.grid.length; gridLine++) {

				if (barrier < 0) {
					return;
				}

				if (Actor.grid[gridLine][barrier] != -1) {
					if (dir == 1) {
						this.posX -= boundsBuf[0] - (tileCol + 1 << 4) - 1 << 8;
						return;
					}
					this.posX += (tileCol << 4) - boundsBuf[2] - 1 << 8;
					return;
				}

				if (gridLine == Actor.grid.length - 1 && exhausted) {
					this.restoreVelocity();
					this.moveByVelocity();
					return;
				}
			}
		}
	}

	/**
	 * Vertical counterpart of scanTilesX, with one grid line per column under the foot box. It
	 * scans five rows outward from the top of the foot strip when moving up, or from its bottom
	 * when moving down; rows above the map count as walls.
	 */
	private int scanTilesY(short[] boundary, int direction) {

		int leftCol = boundary[0] < 0 ? -1 : boundary[0] / 16;
		int rightCol = boundary[2] < 0 ? -1 : boundary[2] / 16;
		int vertRow;

		if (direction == 3) {
			vertRow = this.posY - 5120 < 0 ? -1 : (this.posY - 5120 >> 8) / 16;
		} else if (direction == 4) {
			vertRow = boundary[3] < 0 ? -1 : boundary[3] / 16;
		} else {
			return -1;
		}

		int n_cols = rightCol - leftCol + 1;

		Actor.initGrid(n_cols);
		int scanRow = vertRow;
		Actor.scanStart = vertRow;
		int anyHit = 0;

		for (int c = 0; c < n_cols; c++) {
			for (int r = 0; r < 5; r++) {

				if (direction == 3) {
					scanRow = Actor.scanStart - r;
				} else if (direction == 4) {
					scanRow = Actor.scanStart + r;
				}

				if (scanRow < 0) {
					Actor.grid[c][r] = 15;
					anyHit = 1;
				} else {
					int tileId;

					if ((tileId = Display.tileAt(leftCol + c, scanRow)) >= 0) {
						tileId = Display.mapTiles[2][tileId];
					}

					if (tileId >= 0) {
						Actor.grid[c][r] = (byte) tileId;
						anyHit = 1;
					}
				}
			}
		}

		if (anyHit != 0) {
			return 10;
		}

		return -1;
	}

	/**
	 * Vertical counterpart of pushOutX, measured from the top of the foot strip (anchor, 20 pixels
	 * above posY) when moving up and from the body bottom when moving down. For example, a bottom
	 * at 191 reaching tile row 12 (pixel 192) shifts by 192 - 191 - 1 = 0.
	 */
	private void pushOutY(int direction) {

		int anchor = this.posY - 5120 >> 8;
		int adjust = 0;
		int saved = 0;

		for (int slot = 0; slot < 5; slot++) {

			if (Math.abs(this.velocityY >> 8) >= 16) {
				if (direction == 3) {
					this.velocityY += 3840;
					adjust = -3840;
				} else {
					this.velocityY -= 3840;
					adjust = 3840;
				}
			} else {
				saved = 1;
				this.restoreVelocity();
				adjust = this.velocityY;
			}

			int tileRow;
			int step;
			if (direction == 3) {
				tileRow = (anchor + (adjust >> 8)) / 16;
				step = Actor.scanStart - tileRow;
			} else {
				tileRow = (boundsBuf[3] + (adjust >> 8)) / 16;
				step = tileRow - Actor.scanStart;
			}

			// As in pushOutX: a move that does not reach past the scanned start moves nothing.
			if (step < 0) {
				return;
			}

			for (int i = 0; i < Actor.grid.length; i++) {

				if (Actor.grid[i][step] != -1) {
					if (direction == 3) {
						this.posY -= anchor - (tileRow + 1 << 4) - 1 << 8;
						return;
					}
					this.posY += (tileRow << 4) - boundsBuf[3] - 1 << 8;
					return;
				}

				if (i == Actor.grid.length - 1 && saved != 0) {
					this.restoreVelocity();
					this.moveByVelocity();
					return;
				}
			}
		}
	}

	/**
	 * Movement for one tick. Kind 16 blockers are tested first through checkSolid on the foot
	 * strip, and stepMovement tests tiles only when none was met. Horizontal motion takes
	 * priority, so a diagonal speed moves along one axis per tick.
	 */
	private void resolveTiles() {

		this.saveVelocity();
		this.getFootBounds(0, Actor.bufOther);
		byte result = 0;

		if (this.hasFlag(1)) {
			return;
		}

		if (this.movingLeft()) {
			if ((result = this.checkSolid(Actor.bufOther, 1, true)) == 0) {
				this.stepMovement();
				return;
			}
		} else if (this.movingRight()) {
			if ((result = this.checkSolid(Actor.bufOther, 2, true)) == 0) {
				this.stepMovement();
				return;
			}
		} else if (this.movingUp()) {
			if ((result = this.checkSolid(Actor.bufOther, 3, true)) == 0) {
				this.stepMovement();
				return;
			}
		} else if (this.movingDown()) {
			if ((result = this.checkSolid(Actor.bufOther, 4, true)) == 0) {
				this.stepMovement();
			}
		}
	}

	/**
	 * Tests the foot strip, stretched by one tick of velocity in the given direction, against
	 * every actor: kind 33 drops by their body box, all others by their foot strip. Kind 16
	 * blockers stop the actor against them and may start a slide; other overlaps matter only to
	 * the hero, who triggers gates and picks up drops. Returns 1 when a blocker was met, else 0.
	 */
	private byte checkSolid(short[] boundary, int direction, boolean allowSlide) {

		if (this.state <= 0 || this.state > 4) {
			allowSlide = false;
		}

		// boundary is copied first because resolveTiles passes bufOther, which the loop below
		// overwrites with each actor's box.
		short[] projected = new short[boundary.length];

		projected[0] = boundary[0];
		projected[1] = boundary[1];
		projected[2] = boundary[2];
		projected[3] = boundary[3];

		if (direction == 1) {
			projected[0] = (short) (projected[0] + (this.velocityX >> 8));
		} else if (direction == 2) {
			projected[2] = (short) (projected[2] + (this.velocityX >> 8));
		} else if (direction == 3) {
			projected[1] = (short) (projected[1] + (this.velocityY >> 8));
		} else if (direction == 4) {
			projected[3] = (short) (projected[3] + (this.velocityY >> 8));
		}

		short tmp;

		// A leftward stretch can invert the box; the swap keeps left below right for the overlap
		// test.
		if (projected[0] > projected[2]) {
			tmp = projected[0];
			projected[0] = projected[2];
			projected[2] = tmp;
		}

		this.getBounds(0, Actor.ownBounds);
		// After a horizontal stop, posX is placed halfWidth + 3 pixels right of the blocker's
		// right edge when moving left, or halfWidth left of its left edge when moving right.
		int halfWidth = Math.abs(Actor.ownBounds[2] - Actor.ownBounds[0]) >> 1;

		int listHead = Display.actorCount;
		int bestDist = 0;
		// -789 marks that no blocker was measured.
		int hit = -789;

		while (listHead >= 0) {

			short next = Display.actorIndex[listHead];
			Actor a = Display.actors[listHead];
			listHead = next;

			if (a.kind == 33) {
				Actor.bufOther = a.getBounds(0, Actor.bufOther);
			} else {
				Actor.bufOther = a.getFootBounds(0, Actor.bufOther);
			}

			if (MathUtil.overlaps(projected, Actor.bufOther)) {

				if (a != this && a.kind == 16) {

					if (direction == 1) {
						if (Math.abs(hit = projected[0] - Actor.bufOther[2]) > bestDist) {
							bestDist = Math.abs(hit);
							this.posX = Actor.bufOther[2] + halfWidth + 1 + 2 << 8;

							// Slides toward whichever half of the blocker the actor is on, by
							// switching to a vertical walk. The recursion passes allowSlide = false
							// so it cannot slide twice.
							if (allowSlide) {
								this.getFootBounds(0, Actor.bufSelf);
								byte rc;

								if (this.posY < Actor.bufOther[1]
										+ (Actor.bufOther[3] - Actor.bufOther[1] >> 1) << 8) {
									if (this.state != 3) {
										this.setFrame(2, false);
										this.setState(3);
									}
									rc = this.checkSolid(Actor.bufSelf, 3, false);
								} else {
									if (this.state != 4) {
										this.setFrame(2, false);
										this.negateVelocity();
										this.setState(4);
									}
									rc = this.checkSolid(Actor.bufSelf, 4, false);
								}

								if (rc == 0) {
									this.stepMovement();
								}
							}
						}
						continue;
					}

					if (direction == 2) {
						if (Math.abs(hit = projected[2] - Actor.bufOther[0]) > bestDist) {
							bestDist = Math.abs(hit);
							this.posX = Actor.bufOther[0] - halfWidth << 8;

							if (allowSlide) {
								this.getFootBounds(0, Actor.bufSelf);
								byte rc;

								if (this.posY < Actor.bufOther[1]
										+ (Actor.bufOther[3] - Actor.bufOther[1] >> 1) << 8) {
									if (this.state != 3) {
										this.setFrame(2, false);
										this.setState(3);
									}
									rc = this.checkSolid(Actor.bufSelf, 3, false);
								} else {
									if (this.state != 4) {
										this.setFrame(2, false);
										this.negateVelocity();
										this.setState(4);
									}
									rc = this.checkSolid(Actor.bufSelf, 4, false);
								}

								if (rc == 0) {
									this.stepMovement();
								}
							}
						}
						continue;
					}

					if (direction == 3) {
						if (Math.abs(hit = projected[1] - Actor.bufOther[3]) > bestDist) {
							bestDist = Math.abs(hit);
							// Moving up stops 21 pixels below the blocker's bottom, clearing the
							// 20-pixel foot strip; moving down stops one pixel above its top.
							this.posY = Actor.bufOther[3] + 20 + 1 << 8;

							if (allowSlide) {
								this.getFootBounds(0, Actor.bufSelf);
								byte rc;

								if (this.posX < Actor.bufOther[0]
										+ (Actor.bufOther[2] - Actor.bufOther[0] >> 1) << 8) {
									if (this.state != 1) {
										this.setFlipX(true);
										this.setFrame(1, false);
										this.setState(1);
									}
									rc = this.checkSolid(Actor.bufSelf, 1, false);
								} else {
									if (this.state != 2) {
										this.setFlipX(false);
										this.setFrame(1, false);
										this.setState(2);
									}
									rc = this.checkSolid(Actor.bufSelf, 2, false);
								}
								if (rc == 0) {
									this.stepMovement();
								}
							}
						}
						continue;
					}

					if (direction == 4 && Math.abs(hit = projected[3] - Actor.bufOther[1]) > bestDist) {
						bestDist = Math.abs(hit);
						this.posY = Actor.bufOther[1] - 1 << 8;

						if (allowSlide) {
							this.getFootBounds(0, Actor.bufSelf);
							byte rc;

							if (this.posX < Actor.bufOther[0] + (Actor.bufOther[2] - Actor.bufOther[0] >> 1) << 8) {
								if (this.state != 1) {
									this.setFlipX(true);
									this.setFrame(1, false);
									this.setState(1);
								}
								rc = this.checkSolid(Actor.bufSelf, 1, false);
							} else {
								if (this.state != 2) {
									this.setFlipX(false);
									this.setFrame(1, false);
									this.setState(2);
								}
								rc = this.checkSolid(Actor.bufSelf, 2, false);
							}
							if (rc == 0) {
								this.stepMovement();
							}
						}
					}
					continue;
				}

				if (this != hero) {
					continue;
				}

				a.touchedByHero = true;

				switch (a.kind) {
				case 20: {
					short triggerSlot;
					// A gate whose linked slot has no live actor queues that slot's event.
					if ((triggerSlot = a.params[5]) >= 0 && Display.spriteStates[triggerSlot] < 0) {
						Display.queueEvent(triggerSlot, false);
					}
					break;
				}
				case 33:
					// A drop whose bag tab is full only shows a bubble and stays in place;
					// otherwise it is looted and removed.
					if (Display.isLevelUnlocked(Display.categoryOf(a.dropItem.type))) {
						SpeechBubble sb = new SpeechBubble((short) 120, (short) 160);
						Display.messages.addElement(sb);
						break;
					}
					Display.addItemWithNotice(a.dropItem);
					a.releaseSelf(false);
					break;
				default:
					break;
				}

				if (Display.currentStage != null) {
					Display.currentStage.onCollect(a);
				}
				continue;
			}

			// For a touched gate the hero no longer overlaps, the gate's linked actor is released
			// and the mark is cleared.
			if (this == hero && a.touchedByHero) {
				switch (a.kind) {
				case 20: {
					a.touchedByHero = false;
					short slot;
					if ((slot = a.params[5]) >= 0 && Display.spriteStates[slot] >= 0) {
						Display.releaseActor(Display.spriteStates[slot]);
					}
					continue;
				}
				default:
					continue;
				}
			}
		}

		if (hit != -789) {
			return 1;
		}

		return 0;
	}

	/**
	 * Spawns an effect of kind type at depth 340, 30 pixels (7680) above the actor.
	 */
	private static Actor spawnAt(Actor a, int type, int count) {

		a.getBounds(0, Actor.boundsBuf);

		Actor e = Actor.spawn(type, 0, a.posX, a.posY - 7680, false);
		e.depth = 340;

		return e;
	}

	/**
	 * Spawns an effect of kind_ at a fixed-point position, drawn at depth_.
	 */
	static void spawnEffect(int kind_, int sequence_, int posX_, int posY_, int depth_) {

		Actor e = Actor.spawn(kind_, sequence_, posX_, posY_, false);
		e.depth = depth_;
	}

	/**
	 * Spawns the kind 32 burst 103 pixels (26368) above a party member, sharing its stats and
	 * marked as a party projectile; it marks level-ups and revives.
	 */
	private static void spawnFx(Actor parent) {

		Actor fx = Actor.spawn(32, 0, parent.posX, parent.posY - 26368, parent.flipX);
		fx.depth = parent.depth;
		fx.stats = parent.stats;
		fx.parentId = parent.id;
		fx.replaceFlags(16);
		fx.team = 0;
	}

	/**
	 * Moves inactive party copies (kinds 5 and 6) as projectiles. They hit, are released when
	 * their animation ends, and move by accumX and accumY, which grow by velocityX and velocityY
	 * each tick.
	 */
	private void applyKinematic() {

		switch (this.kind) {
		case 5:
		case 6:
			this.inactive = true;
			this.checkCollisions();

			if (this.animDone) {
				this.releaseSelf(false);
			}

			this.posX += this.accumX;
			this.posY += this.accumY;

			this.accumX += this.velocityX;
			this.accumY += this.velocityY;
			break;
		default:
			break;
		}
	}

	/**
	 * Tests this actor's attack box against the body box of every hostile actor and applies each
	 * hit. A pair is skipped for parent and child, a stunned target or one with flag 2 or 1, an
	 * attacker with flag 32, or a height difference over 20 pixels unless the attacker is kind 28.
	 * Enemies are damaged, staggered, knocked down or killed; party members are damaged or die;
	 * blockers break.
	 */
	private void checkCollisions() {

		this.getBounds(1, ownBounds);
		int listHead = Display.actorCount;
		int combatFlag = 0;
		short next;

		for (; listHead >= 0; listHead = next) {

			next = Display.actorIndex[listHead];
			Actor other = Display.actors[listHead];

			if (!isHostileTo(other) || other.parentId == this.id || this.parentId == other.id || other == this
					|| other.stunTicks != 0) {
				continue;
			}

			int dy = Math.abs(this.posY - other.posY) >> 8;

			if (other.hasFlag(2) || this.hasFlag(32) || other.hasFlag(1) || dy >= 20 && this.kind != 28) {
				continue;
			}

			other.getBounds(0, Actor.boundsBuf);
			boolean overlap = false;

			if (boundsBuf[0] != boundsBuf[2] || boundsBuf[1] != boundsBuf[3]) {
				this.getBounds(1, ownBounds);
				if ((ownBounds[0] != ownBounds[2] || ownBounds[1] != ownBounds[3])
						&& ownBounds[0] < boundsBuf[2] && ownBounds[1] < boundsBuf[3]
						&& ownBounds[2] > boundsBuf[0] && ownBounds[3] > boundsBuf[1]) {
					overlap = true;
				}
			}

			if (!overlap) {
				continue;
			}

			// combatFlag marks a hit by the hero, its children or an inactive copy on anything but
			// an ally; it raises comboCount once per call.
			if ((this == hero || this.parentId == hero.id || this.inactive) && other != rightAlly
					&& other != leftAlly) {
				combatFlag = 1;
			}

			other.stunTicks = 0;

			if (this.kind == 5) {
				// Property 9 lists hero sequences whose hits call Display.triggerPending.
				for (byte i = 0; i < Display.getProperty(9).length; i++) {
					if (this.sequence == Display.getProperty(9)[i]) {
						Display.triggerPending();
					}
				}
			}

			if (other.inactive || Actor.lockedAi || Actor.bossDead) {
				continue;
			}

			// a piercing attack hits each target only once
			if ((this.inactive || this.hasFlag(8)) && (this.hitMask & 1 << other.id) != 0) {
				continue;
			}

			switch (other.kind) {
			case 0:
			case 1:
			case 2:
			case 4:
			case 7:
			case 8:
			case 9:
			case 10:
			case 11:
			case 12:
			case 13:
			case 14:
				// Enemies are hurt only by attackers outside team 1.
				if (this.team != 1) {
					PlayerStats otherStats = other.stats;
					otherStats.auxStat = 24;
					otherStats.auxFlag = false;
					otherStats.auxByte = 0;
					Layout.trackEnemy(other.stats);

					int reacted = 1;

					switch (other.kind) {
					case 0:
					case 1:
					case 2:
					case 4:
					case 7:
					case 8:
					case 9:
					case 10:
					case 11:
					case 13:
					case 14:
						if (other.stats.empowered) {
							this.hitEmpowered = true;
							break;
						}
						this.hitEmpowered = false;
						break;
					default:
						break;
					}

					// tryHit returns true only on a kill. A survivor turns toward the attacker and
					// loses its target. Sequences listed in property 10 knock it down (state 36,
					// sequence 9); other hits stagger it (state 8, sequence 3) unless it is
					// already in state 8 or 37. For the stagger, an empowered enemy reacts only in
					// phase 0, or later when hitEmpowered is set and pendingTarget is not -1.
					if (!Actor.tryHit(this, other)) {
						if (other.stats.empowered) {
							lastStruckId = other.id;
						}
						if (this.posX - other.posX < 0) {
							other.setFlipX(true);
						} else {
							other.setFlipX(false);
						}
						other.targetIndex = -1;

						int seq = this.sequence;
						boolean heavy = false;
						for (byte i = 0; i < Display.getProperty(10).length; i++) {
							if (seq == Display.getProperty(10)[i]) {
								heavy = true;
								break;
							}
						}

						if (heavy) {
							if (phase > 0 && this.hitEmpowered && other.stats.empowered) {
								if (pendingTarget != -1) {
									other.setState(36);
									other.setFrame(9, false);
								}
							} else {
								other.setState(36);
								other.setFrame(9, false);
							}
						} else if (other.state != 37 && other.state != 8) {
							if (phase > 0 && this.hitEmpowered && other.stats.empowered) {
								if (pendingTarget != -1) {
									other.setState(36);
									other.setFrame(9, false);
								}
							} else if (other.stats.empowered && phase == 0) {
								other.setState(8);
								other.setFrame(3, false);
							} else if (other.stats.empowered) {
								if (phase == 0) {
									other.setState(8);
									other.setFrame(3, false);
								}
							} else {
								other.setState(8);
								other.setFrame(3, false);
							}
						} else {
							reacted = 0;
						}
					} else if (other.state != 28) {
						other.setState(28);
						other.setFrame(9, true);
						Scene.handleAttack(Display.currentStage, other);
						this.clearTargets(other.id);
						if (other.stats.empowered) {
							Scene.empoweredKills++;
							other.releaseSelf(true);
						} else {
							Scene.killTotal++;
							other.releaseSelf(true);
						}
						if (other.stats.empowered && other.ownerSlot != -1) {
							Display.releaseActor(other.ownerSlot);
						}
					}

					// Unless the hit had no effect, a critical shows effect 21 and any other hit
					// effect 34, 30 pixels above the target.
					if (reacted != 0) {
						if (Actor.isCritical) {
							spawnAt(other, 21, 0);
							if (!Actor.gotItem) {
								Actor.gotItem = true;
								other.getBounds(0, boundsBuf);
							}
						} else {
							spawnAt(other, 34, 0);
						}
						for (short index = 0; index < Display.getProperty(11).length; index += 2) {
						}
					}
				}
				break;

			case 3:
			case 5:
			case 6:
				// Party members are hurt only by non-party attackers, and only while the scene
				// condition is not met.
				if (this.team != 0 && !Scene.isConditionMet()) {
					if (Actor.tryHit(this, other)) {
						if (!Actor.lockedAi) {
							other.setState(28);
							other.setFrame(5, false);
						}
						if (other.kind != 6 && other.kind != 3) {
							Actor.lockedAi = false;
						} else if (other.state != 28 && !Actor.lockedAi) {
							other.setState(28);
							other.setFrame(14, false);
							other.targetIndex = -1;
							Actor.lockedAi = true;
						}

						this.clearTargets(other.id);

						if (other == hero) {
							// a revive item in a shortcut slot saves the hero
							boolean revive = false;

							// Display.rankBuffer holds the shortcut pairs: a type (1 for an item) and a
							// record id + 1 (0 for empty). Pairs whose record no longer exists are
							// cleared here.
							for (byte offset = 0; offset < Display.iconIds.length; offset++) {
								if (Display.rankBuffer[(offset << 1) + 1] == 0) {
									continue;
								}
								int recordId = Display.rankBuffer[(offset << 1) + 1] - 1;
								if (Display.rankBuffer[offset << 1] != 1) {
									continue;
								}
								SaveRecord entry;
								if ((entry = Display.findStackById(recordId)) == null) {
									Display.rankBuffer[offset << 1] = 0;
									Display.rankBuffer[(offset << 1) + 1] = 0;
									continue;
								}
								if (entry.entry.type != 2) {
									continue;
								}
								revive = true;
								entry.amount--;
								if (entry.amount <= 0) {
									Display.removeItem(entry.entry);
								}
								break;
							}

							// A revive restores full HP and MP, plays state 39 and a burst.
							// Without one, the hero's death starts: flash, shadow reset and the
							// dying timeline.
							if (revive) {
								other.stats.currentHp = other.stats.maxHp;
								other.stats.currentMp = other.stats.maxMp;
								other.setState(39);
								other.setFrame(0, false);
								Actor.spawnFx(other);
							} else if (other.kind == 5 && other == hero) {
								Display.startFlash((byte) 1);
								deathShadowY = 0;
								resetDying();
								Actor.dying = true;
							}
						}
					} else {
						// A surviving party member breaks the combo if it is the hero and staggers
						// (state 8, or 9 when already staggered). Flag 2 and stunTicks then make
						// it unhittable for 10 ticks.
						if (other == hero) {
							Actor.comboCount = 0;
						}

						if (other.state == 8) {
							other.setState(9);
							other.setFrame(4, false);
						} else {
							other.setState(8);
							other.setFrame(3, false);
						}

						other.addFlags(2);
						other.stunTicks = 10;
					}

					// Inactive or enemy-projectile attackers record the target in hitMask, and an
					// enemy projectile is spent after its first party hit.
					if (this.inactive || this.hasFlag(8)) {
						int attackerLabel = 1 << other.id;
						this.hitMask |= attackerLabel;
					}

					if (this.hasFlag(8)) {
						this.releaseSelf(false);
					}
				}
				break;

			case 16:
				// A blocker in sequence 0 breaks into state 28, sequence 1, when tryHit kills it.
				if (Actor.tryHit(this, other) && other.sequence == 0) {
					other.setState(28);
					other.setFrame(1, true);
				}
				break;

			default:
				break;
			}
		}

		// One call raises comboCount by one however many targets it struck, and keeps
		// Scene.bestCombo at the highest value.
		if (this == hero && Actor.hero != null && !Actor.lockedAi && combatFlag != 0) {
			Actor.idleCounter = 0;
			Actor.comboCount++;
			Display.updateBarState();
			if (Actor.comboCount > Scene.bestCombo) {
				Scene.bestCombo = Actor.comboCount;
			}
		}
	}

	/**
	 * Clears targetIndex on every actor hostile to this one whose target equals actorId.
	 */
	private void clearTargets(int actorId) {

		short next;

		for (int listHead = Display.actorCount; listHead >= 0; listHead = next) {
			next = Display.actorIndex[listHead];
			Actor a = Display.actors[listHead];

			if (isHostileTo(a) && actorId == a.targetIndex) {
				a.targetIndex = -1;
			}
		}
	}

	/**
	 * For party kinds 5 and 6, property 43 holds a table count, and each table from property 44 on
	 * lists a sequence followed by loop positions at odd indexes. Playing a listed position sets
	 * cinematic for drawBackdrop.
	 */
	private static void checkFlashFrame(Actor a) {

		switch (a.kind) {
		case 5:
		case 6:
			for (byte i = 0; i < Display.getProperty(43)[0]; i++) {
				if (a.sequence == Display.getProperty(i + 44)[0]) {
					for (byte framePos = 1; framePos < Display.getProperty(i + 44).length; framePos += 2) {
						if (a.loopIndex == Display.getProperty(i + 44)[framePos]) {
							Display.getProperty(i + 44);
							cinematic = true;
							break;
						}
					}
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Draws the full 240 by 320 backdrop once after a flagged frame, then clears the flag.
	 */
	static void drawBackdrop(Graphics g) {

		if (Actor.cinematic) {
			Display.drawTiledImage(g, Display.backImage, 0, 0, 240, 320);
			Actor.cinematic = false;
		}
	}

	/**
	 * Stops the death timeline and clears bossDead; tickDeath sets bossDead only after calling
	 * this, so the order matters.
	 */
	static void resetDying() {
		Actor.dying = false;
		Actor.bossDead = false;
		Actor.deathPhase = (byte) 0;
		Actor.deathTick = (byte) 0;
	}

	/**
	 * Clears the play state that belongs to one stage: the death sequence, the cutscene pause, the
	 * flash, the room-clear count and the combo. Display.createActors calls it when a stage is let go.
	 */
	static void resetAll() {
		resetDying();
		resetCooldown();
		Actor.gameOver = false;
		Actor.victory = false;
		Actor.soundPlayed = false;
		Actor.cinematic = false;
		Actor.lockedAi = false;
		Actor.gotItem = false;
		Actor.killCount = 0;
		Actor.requiredKills = 0;
		Actor.comboCount = 0;
		Actor.idleCounter = 0;
		Actor.patternIndex = 0;
		Actor.deathShadowY = 0;
	}

	/**
	 * Returns every actor of the pool to it, so the next stage starts with no actor in
	 * Display.actorCount's chain.
	 */
	static void releaseAll() {
		for (int i = 0; i < Display.actors.length; i++) {
			Display.releaseActor(Display.actors[i].id);
		}
	}

	/**
	 * True while the hero is dying and the current phase has ticks left; during that time update
	 * (outside stage 0) and animation stop.
	 */
	private static boolean isDeathPending() {
		if (!Actor.dying || Actor.deathTick >= Actor.deathTimes[Actor.deathPhase]) {
			return false;
		}
		return true;
	}

	/**
	 * Counts ticks of the current death phase, which ends when its count passes its limit. After
	 * the last phase the timeline resets and bossDead is set, which leaves only the hero running.
	 */
	static void tickDeath() {
		if (Actor.dying && ++Actor.deathTick > Actor.deathTimes[Actor.deathPhase]) {
			Actor.deathTick = (byte) 0;

			if (++Actor.deathPhase > Actor.deathTimes.length - 1) {
				resetDying();
				Actor.bossDead = true;
			}
		}
	}

	/**
	 * Resolves one hit and returns true only when the defender dies. Physical attacks use attack
	 * and the critical rate; attackers with flag 16 or inactive set use magicAttack and the
	 * evasion rate. Rates are per thousand.
	 */
	private static boolean tryHit(Actor attacker, Actor defender) {

		if (attacker.stats == null) {
			return false;
		}

		if (defender.stats == null) {
			return false;
		}

		boolean useRaw = false;
		isCritical = false;

		int a = attacker.stats.attack;
		short accuracy = attacker.stats.critical;

		if (attacker.hasFlag(16) || attacker.inactive) {
			a = attacker.stats.magicAttack;
			accuracy = attacker.stats.evasion;
		}

		// A critical adds a random amount between accuracy and dodge before the spread.
		if (accuracy > MathUtil.randomRange(0, 1000)) {
			useRaw = true;
			isCritical = true;
			a += MathUtil.randomRange(attacker.stats.accuracy, attacker.stats.dodge);
		}

		// Damage spreads 5% around the attack value, then subtracts defense with a minimum of 1;
		// attack 100 against defense 30 gives 65 to 75.
		int bonus = a * 5 / 100;
		int roll = MathUtil.randomRange(a - bonus, a + bonus);

		short d = defender.stats.defense;

		short damage;
		if ((damage = (short) (roll - d)) <= 0) {
			damage = 1;
		}

		int remainHp = defender.stats.currentHp - damage;
		short evade;
		// The defender's evasion is also a per-thousand chance to dodge the whole hit, shown as
		// bubble type 6.
		if ((evade = defender.stats.evasion) > MathUtil.randomRange(0, 1000)) {
			SpeechBubble.addBubbleAt(defender, false, (byte) 6, -1);
			return false;
		}

		if (attacker.team == 0) {
			if (Display.isPlayerActor(defender)) {
				SpeechBubble.addBubbleAt(defender, useRaw, (byte) 0, damage);
			}
		} else if (Display.isEnemyKind(defender.kind)) {
			SpeechBubble.addBubbleAt(defender, useRaw, (byte) 2, damage);
		}

		// With Keys.damageEnabled off, the numbers are shown but HP never changes.
		if (!Keys.damageEnabled) {
			return false;
		}

		if (remainHp <= 0) {

			// Rewards go to a team 0 attacker's kill of a defender passing isPlayerActor and not
			// already in state 28: the kill count, experience for each present party member with a
			// burst on level-up, and loot.
			if (attacker.team == 0 && Display.isPlayerActor(defender) && defender.state != 28) {
				Actor.killCount++;
				short expReward = defender.stats.expBase;
				if (Actor.hero != null && !lockedAi && Display.units[0].gainExp(expReward)) {
					spawnFx(Actor.hero);
				}
				if (Actor.leftAlly != null && !Display.leftAllyGone && Keys.leftEnabled
						&& Display.units[1].gainExp(expReward)) {
					spawnFx(Actor.leftAlly);
				}
				if (Actor.rightAlly != null && !Display.rightAllyGone && Keys.rightEnabled
						&& Display.units[2].gainExp(expReward)) {
					spawnFx(Actor.rightAlly);
				}

				Actor lootSource = defender;

				if (attacker.team == 0) {
					Vector list = new Vector();
					short lvlToCheck = lootSource.stats.level;

					for (short i = 0; i < Drop.catalog.length; i++) {
						Drop entry = Drop.catalog[i];
						short minLvl = entry.minLevel;
						short maxLvl = entry.maxLevel;
						short dropChance = entry.chance;

						// An entry qualifies when the defender's level lies inside its range and a
						// roll against Drop.totalWeight falls under its chance. Types 5 and 10
						// never enter the list; they go to the stage's triggers when it has one.
						if (minLvl != -1 && maxLvl != -1 && lvlToCheck >= minLvl && lvlToCheck <= maxLvl
								&& MathUtil.randomRange(0, Drop.totalWeight) < dropChance) {
							byte count = 0;
							byte extra = 0;
							if (Drop.isGearType(entry.type) && (count = Drop.rollCount(entry)) > 0) {
								extra = Drop.rollExtra();
							}

							if (entry.type != 10 && entry.type != 5) {
								list.addElement(new Drop(entry, count, extra));
							} else if (entry.subtype == Scene.typeIndex(lootSource.kind)) {
								if (Display.currentStage != null && Display.currentStage.hasTrigger(entry)) {
									Display.currentStage.tryTrigger(lootSource, entry);
								}
							} else if (Display.currentStage != null && Display.currentStage.hasTrigger(entry)) {
								Display.currentStage.tryTrigger(lootSource, entry);
							}
						}
					}

					Vector triggered = new Vector();

					// Tiers: 0 takes type 0, 1 gear, 2 type 5, 4 everything left, and tier 3 takes
					// nothing. A roll against cumulative weights picks i, and up to i + 1 of the
					// tier's candidates drop at random without repeats; weights {50, 30, 20} with
					// a roll of 60 stop at i = 1, giving two drops.
					for (int tiers = 0; tiers < Drop.weights.length; tiers++) {

						for (short idx = 0; idx < list.size(); idx++) {
							Drop entry = (Drop) list.elementAt(idx);
							if (tiers == 0 && entry.type == 0) {
								triggered.addElement(new StringBuffer().append(idx).toString());
							} else if (tiers == 1 && Drop.isGearType(entry.type)) {
								triggered.addElement(new StringBuffer().append(idx).toString());
							} else if (tiers == 2 && entry.type == 5) {
								triggered.addElement(new StringBuffer().append(idx).toString());
							} else if (tiers == 4 && entry.type != 10) {
								triggered.addElement(new StringBuffer().append(idx).toString());
							}
						}

						int slotRoll = MathUtil.randomRange(0, 100);
						int calc = 0;
						for (byte i = 0; i < Drop.weights[tiers].length; i++) {
							if ((calc += Drop.weights[tiers][i]) > slotRoll) {
								for (byte x = 0; x < i + 1; x++) {
									if (x < triggered.size()) {
										int index = MathUtil.randomRange(0, triggered.size() - 1);
										spawnDrop(lootSource, (Drop) list
												.elementAt(Integer.parseInt((String) triggered.elementAt(index))));
										triggered.removeElementAt(index);
									}
								}
								break;
							}
						}

						// The tier's entries are then removed; tier 4 removes all that remain.
						for (short idx = (short) (list.size() - 1); idx >= 0; idx--) {
							Drop entry = (Drop) list.elementAt(idx);
							if (tiers == 0 && entry.type == 0) {
								list.removeElementAt(idx);
							} else if (tiers == 1 && Drop.isGearType(entry.type)) {
								list.removeElementAt(idx);
							} else if (tiers == 2 && entry.type == 5) {
								list.removeElementAt(idx);
							} else if (tiers == 4) {
								list.removeElementAt(idx);
							}
						}

						triggered.removeAllElements();
					}
					list.removeAllElements();
				}
			}

			// Defenders marked invulnerable never lose HP and never die, though kill rewards are still
			// given.
			if (defender.invulnerable) {
				return false;
			}

			defender.stats.currentHp = 0;
			return true;
		}

		// Surviving defenders keep the reduced HP, except invulnerable ones.
		if (!defender.invulnerable) {
			defender.stats.currentHp = remainHp;
		}

		return false;
	}

	/**
	 * Drops a kind 33 actor at the defender's position and depth, showing sequence item.index and
	 * carrying a copy of the item.
	 */
	static Actor spawnDrop(Actor attacker, Drop item) {

		Actor dropActor = Actor.spawn(33, item.index, attacker.posX, attacker.posY, false);
		dropActor.dropItem = new Drop(item);
		dropActor.depth = attacker.depth;
		return dropActor;
	}

	/**
	 * Room-clear check for kind 37. Waits until the scene condition is met, enough kills are made,
	 * or Display.isBusy() holds (no monster is left in the room). Then it stops ally targeting and
	 * opens up to four exit slots listed in params[1..4].
	 */
	private void checkClear() {

		switch (this.sequence) {

		case 0:
			if (!Scene.isConditionMet() && killCount < requiredKills && !Display.isBusy()) {
				break;
			}

			if (Display.currentStage != null) {
				Display.currentStage.markMatched(Display.currentEntry + 1);
			}
			Actor.cleared = true;

			if (Actor.rightAlly != null) {
				Actor.rightAlly.targetIndex = -1;
			}
			if (Actor.leftAlly != null) {
				Actor.leftAlly.targetIndex = -1;
			}

			// Each exit slot not yet open (objFlags bit 8) opens according to navStatus: 1 opens
			// only exits whose left edge lies right of the map's middle, 2 only those left of it,
			// 0 all. With 80 tiles the middle is 640 pixels.
			for (byte i = 0; i < 4; i++) {

				short next = this.params[1 + i];
				byte nav = 0;

				if (Display.currentStage != null) {
					nav = Display.currentStage.navStatus();
				}

				if (next >= 0 && (Display.objFlags[next] & 8) == 0) {
					Display.readBounds(next, boundsBuf);
					int threshold = Display.mapWidths[0] << 4 >> 1;

					if (nav == 1) {
						if (boundsBuf[0] > threshold) {
							Display.objFlags[next] |= 8;
						}
					} else if (nav == 2) {
						if (boundsBuf[0] < threshold) {
							Display.objFlags[next] |= 8;
						}
					} else if (nav == 0) {
						Display.objFlags[next] |= 8;
					}
				}
			}
			break;

		default:
			break;
		}
	}
}
