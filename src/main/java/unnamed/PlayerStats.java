/*
 * Holds a character's level, attribute points, item and equipment bonuses and the combat values
 * derived from them, and draws its HP, MP and experience bars. recomputeStats sums base points,
 * permanent bonuses, equipment totals and level into the combat fields, adding the per-factor
 * gains that computeGains must fill first. Generated characters go through initLevel, which picks
 * baseFactor, spreads points, recomputes and then adds an HP bonus chosen by creatureMode.
 * Training, items and level-ups change the inputs and call recomputeStats again, and loadTable
 * fills the shared static StatBonus table from a resource.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public final class PlayerStats
{

    /**
     * Set only by the Actor constructor; when true, initLevel uses the level itself as baseFactor
     * and recomputes with slot 2.
     */
    boolean empowered;

    short strengthBase;
    short speedBase;
    short vitalityBase;
    short level;
    int coins;
    int expPool;
    /**
     * Experience bar width in pixels as last drawn; drawExpBar moves it toward the real value and
     * gainExp sets it to 0 on level-up.
     */
    short displayedBar;
    short freePoints;

    //permanent bonuses from used items
    short strengthBonus;
    short speedBonus;
    short vitalityBonus;
    short magicDefenseBonus;
    short defenseBonus;
    short accuracyBonus;

    int savedHp;
    short savedMp;
    int currentHp;
    short currentMp;
    short defense;
    short magicDefense;
    short attack;
    short magicAttack;
    short accuracy;
    short evasion;
    short critical;
    short dodge;
    int maxHp;
    short maxMp;
    int expNeeded;

    /**
     * Multiplier for every gain in computeGains; the level-only constructor keeps it at 1, the
     * others set it in initLevel before computeGains runs.
     */
    short baseFactor = 1;
    short maxHpGain;
    short maxMpGain;
    private short physicalDefenseGain;
    short magicDefenseGain;
    short accuracyGain;
    short evasionGain;
    short criticalGain;
    short cooldown;
    short powerRating;
    short gold = 0, silver = 0, copper = 0;
    short[] skillLevels;
    short seed;
    short expBase;
    short auxStat;
	/**
	 * Only the level-only constructor allocates the five slots; recomputeEquipment iterates this
	 * array, so it needs that allocation.
	 */
	Drop[] equipment=null;

    //equipment values
    private short hpEq;
    private short mpEq;
    short strEq;
    short speedEq;
    short vitalityEq;
    private short magicDefenseEq;
    private short defenseEq;
    private short accuracyEq;
    private short dodgeEq;
    /**
     * Stays -1 unless the Actor constructor copies the actor's kind; -1 matches no branch in
     * initLevel, so no HP bonus is added.
     */
    int creatureMode=-1;
    //1 or 2 doubles the maximum hp
    private byte hpMode = -1;
    boolean auxFlag = false;
    byte auxByte = 0;

    //ctor
    PlayerStats(short lvl, short seed) {
        hpMode = -1;
	empowered = false;
        initLevel(lvl, seed, empowered);

    }

    /**
     * An actor parameter at index 1 other than -1 marks the character as empowered and replaces the
     * given seed with 220.
     */
    PlayerStats(short lvl, short seed,Actor p) {
        hpMode = -1;
	empowered = false;
	if(p.params!=null)
        if(p.params.length>=2)
        {
            if(p.params[1]!=-1) {
                seed = 220;
                empowered = true;
            }
        }

	creatureMode = p.kind;
        initLevel(lvl, seed,empowered);
    }

    private void initLevel(short newLvl, short seed, boolean asEmpowered) {
        // Levels are clamped to 1..200 before any value is derived from them.
        if(newLvl>200) {newLvl=200;}else
        if(newLvl<=0) {newLvl=1;}
	level = newLvl;              //set the level
	// For example level 10 gives 5*10+20 = 70.
	expBase = (short)(5 * level + 20);
	maxHp = currentHp;       //set the max hp to the current hp
	this.seed = seed;

        int twiceLevel = newLvl<<1;
        MathUtil.randomRange(twiceLevel, twiceLevel + 5); //return value is discarded

        // Empowered characters scale gains by their full level; others draw a factor between 0 and
        // half the level.
        if (empowered) {
            baseFactor = level;
        } else {
	baseFactor = (short)MathUtil.randomRange(0, level >> 1);
        }
        //generate the increased attributes
        computeGains();
        //distribute the free points over speed, vitality and strength
        freePoints = (short)(3 * level);
        // Splits freePoints over the three bases so they always sum to it: at level 10, 30 points,
        // speed drawn up to 30>>2 = 7, say 5, vitality 25, strength drawn up to 25, say 10,
        // leaving vitality 15.
        speedBase = (short)MathUtil.randomRange(0, freePoints >> 2);
	vitalityBase = (short)(freePoints - speedBase);
	strengthBase = (short)MathUtil.randomRange(0, vitalityBase);
	vitalityBase -= strengthBase;
        if (empowered)
          recomputeStats((byte)2);
        else
	recomputeStats((byte)1); //calculate the combat parameters

	// Halves the evasion just computed, so generated characters evade half as well, e.g. 45
	// becomes 22.
	evasion >>= 1;
        int bonusVal=0;
        // Mode 0 and mode 3 bonuses are chosen here; the switches below only overwrite bonusVal
        // for the modes they list, so modes 0 and 3 keep these values.
        if(creatureMode==0&&newLvl==1)
        {
	bonusVal = Display.getPropertyFirst(32) / 300;
        }else
        if(creatureMode==3)
        {
	bonusVal =  Display.getPropertyFirst(32)+1000;
        }else
        if(creatureMode==0)
        {
	bonusVal = Display.getPropertyFirst(32)*10;
        }

        // Uses the parameter, not the field, though both constructors pass the same value.
        if(asEmpowered) {
            switch (creatureMode) {
                case 1:
                case 2:
                case 4:
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                case 14: {
                    bonusVal = Display.getPropertyFirst(32) / 10;
                    break;}
                case 7: {
                    bonusVal =  Display.getPropertyFirst(32)+1000;
                    break;}
            }
        }else{
                switch (creatureMode) {
                    case 1:
                    case 2:
                    case 4:
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                    case 14:{

                        // Same formula recomputeStats uses for HP: with total strength 8 at level
                        // 5 this is 80+10 = 90, added to a tenth of the property.
                        int bonusHp =  (strengthBase + strengthBonus + strEq + level);
                            bonusHp *= 10;
                            bonusHp += (level<<1);

                        bonusVal = (short) (Display.getPropertyAt(13, 1) / 10 + bonusHp);
                        break;}
                    default:break;

                }
        }
	// maxHp is set to the boosted HP afterwards, so the character starts at full health.
	currentHp += bonusVal;
	maxHp = currentHp;
    }

    PlayerStats(short lvl) {
        hpMode = -1;

        // This path does not clamp the level and keeps baseFactor at 1, so gains are the minimum
        // ones.
        level = lvl;
        computeGains();
        recomputeStats((byte)0);
        // Gives 3 points per level above the first; all bases start at 0.
        freePoints = (short)((level - 1) * 3);
	equipment=new Drop[5];


    }

    final void setSkills(short[] skills) {
        // Copies the array so later changes to the caller's array do not reach skillLevels.
        skillLevels = new short[skills.length];
        System.arraycopy(skills, 0, skillLevels, 0, skillLevels.length);
    }

    /**
     * Rebuilds every combat value from totals of base, permanent bonus, equipment and level; slot
     * picks the HP base (1 and 2 read display properties, anything else uses 200). It also resets
     * currentHp and currentMp to the new maximums, which callers that must not heal undo
     * themselves. Example for slot 0: level 5, total strength 8 gives hp 200+80+10 = 290, then
     * maxHpGain and hpEq are added.
     */
    final void recomputeStats(byte slot)
    {
        int hp;
        int strength = strengthBase + strengthBonus + strEq + level;
        int vitality = vitalityBase + vitalityBonus + vitalityEq + level;
        int speed = speedBase + speedBonus + speedEq + level;

        if (slot == 1) {
            hp = (short)(Display.getPropertyAt(13,0) + ((strength * 10)+(level<<1)));
        }else
            if (slot == 2) {
                hp = (short)(Display.getPropertyAt(13,1) + ((strength * 10)+(level<<1)));
            }   else {
        hp = (short)(200 + ((strength * 10)+(level<<1)));
            }

        int mp = (short)(200 + ((speed * 5) + (vitality >> 1) + (level<<1) + (strength >> 1))); // mp

        int def = (short)((strength >> 1) + (vitality >> 1)); // defence

        int mdef = (short)((strength<<1) + (vitality >> 1)); // magic defence

        int eva = (short)(((speed * 5) + (vitality >> 1))); // evasion

        int crit = (short)((vitality * 3)); // critical

        int dodgeVal = (short)(level + (speed<<1)); // dodge

        int atk = (short)((strength >> 1) + (vitality >> 1) + strength); // attack

        int matk = (short)((strength >> 1) + (vitality >> 1) + (strength+vitality)); // mattack

        int acc = (short)(vitality + (strength<<1) + (accuracyGain) + (accuracyBonus) + (accuracyEq)); // accuracy
        // The hpEq sum adds to hp and the mpEq sum adds to mp.
        currentHp = hp + (maxHpGain) + (hpEq);
        currentMp = (short)(mp + (maxMpGain) + (mpEq));
	defense = (short)(def + (physicalDefenseGain) + (defenseBonus) + (defenseEq));
	magicDefense = (short)(mdef + magicDefenseGain + magicDefenseBonus + (magicDefenseEq));
	evasion = (short)(eva + (evasionGain));
	critical = (short)((crit + (criticalGain)));
	dodge = (short)((dodgeVal + (dodgeEq)));
	attack = (short)atk;
        magicAttack = (short)matk;
	accuracy = (short)acc;
        // hpMode 1 or 2 doubles maxHp relative to currentHp; any other value makes them equal.
        if(hpMode!=1&&hpMode!=2)
        {
	maxHp = currentHp;
        }else
        {
        maxHp=currentHp<<1;                
        }
	maxMp = currentMp;
	// Level 1 needs 100 experience, level 10 needs 2800.
	expNeeded = (level*300)-200;
    }

    /**
     * Derives the gain fields from baseFactor; for a factor of 3: HP 90, MP 30, defense 6, magic
     * defense 30, evasion 45, accuracy 15, critical 6, cooldown 990 and powerRating 900+90+60 =
     * 1050.
     */
    final void computeGains()
    {
	maxHpGain = (short)(baseFactor * 30);
	maxMpGain = (short)(baseFactor * 10); // mp
	physicalDefenseGain = (short)(baseFactor<<1); // def
	magicDefenseGain = (short)(baseFactor * 10); // magic defence
	evasionGain = (short)(baseFactor * 15); // evasion
	accuracyGain = (short)(baseFactor * 5); // accuracy
	criticalGain = (short)(baseFactor<<1); // critical
	cooldown = (short)(1005 - baseFactor * 5);
	// The cooldown floor of 10 applies from baseFactor 199 upward.
	if(cooldown < 10)
	    cooldown = 10;
	powerRating = (short)(maxHpGain * 10 + maxMpGain * 3 + physicalDefenseGain * 10);
    }


/**
     * Increases the strength value. Requires a free point.
     *
     * @returns if the value was increased or not.
     */
    final boolean trainStrength() {
        if (freePoints <= 0)
            return false;

        freePoints--;
        strengthBase++;

        // Current HP and MP are saved and restored around recomputeStats so training raises the
        // maximums without healing.
        int temphp = currentHp;
        short tempmp = currentMp;
        recomputeStats((byte)0);

        currentHp = temphp;
        currentMp = tempmp;

        return true;
    }

    final boolean trainSpeed() {
        if (freePoints <= 0)
            return false;

        freePoints--;
	speedBase++;

        int temphp = currentHp;
        short tempmp = currentMp;
        recomputeStats((byte)0);

        currentHp = temphp;
        currentMp = tempmp;

        return true;
    }

    final boolean trainVitality() {
        if (freePoints <= 0)
            return false;

        freePoints--;
	vitalityBase++;

        int temphp = currentHp;
        short tempmp = currentMp;
        recomputeStats((byte)0);

        currentHp = temphp;
        currentMp = tempmp;

        return true;
    }

    /**
     * Returns true only when a level is gained; at level 99 or above the pool is filled to the
     * requirement and nothing more is gained.
     */
    final boolean gainExp(int amount) {
        if(level>=99)
        {
            expPool = expNeeded;
            return false;
        }
        // The sum must strictly exceed the requirement, and only one level is gained per call:
        // level 1 with pool 80 and amount 50 leaves pool 30 at level 2, whose requirement becomes
        // 400.
        if(expPool+amount>expNeeded)
        {
            expPool = expPool + amount - expNeeded;
            level++;
            if(level > 99)
               level = 99;
            else{
              freePoints = (short)(freePoints + 3);
            }
              // Recomputing after the level change also refills HP and MP to the new maximums.
              recomputeStats((byte)0);

              // Restarts the experience bar animation from empty.
              displayedBar=0;
            return true;
        }
            expPool += amount;
            return false;
    }
    public final void addHp(short amount) {
        if (amount < 0)
            return;

	// Negative amounts are ignored and healing is capped at maxHp.
	if(currentHp+amount>maxHp)
        {
	    currentHp = maxHp;
            return;
        }
        currentHp += amount;
    }

    public final void addMp(short amount) {
        if (amount < 0)
            return;

        if(currentMp+amount>maxMp)
        {
            currentMp = maxMp;
            return;
        }
        currentMp = (short)(currentMp + amount);
    }

    public final void addCoins(int amount) {
        coins += amount;
    }

    /**
     * Only positive item values are added, as permanent bonuses, and current HP and MP are kept
     * across the recompute.
     */
    final void applyItem(Drop eq) {
        if(eq.getStrength()>0)
        strengthBonus += eq.getStrength();
	if(eq.getSpeed()>0)
	speedBonus += eq.getSpeed();
        if(eq.getVitality()>0)
        vitalityBonus += eq.getVitality();
        if(eq.getMagicDefense()>0)
        magicDefenseBonus+=eq.getMagicDefense();
        if(eq.getDefense()>0)
        defenseBonus+=eq.getDefense();
        if(eq.getAccuracy()>0)
        accuracyBonus+=eq.getAccuracy();
        int temphp = currentHp;
        short tempmp = currentMp;
        recomputeStats((byte)0);
        currentHp = temphp;
        currentMp = tempmp;

    }

    /**
     * Refunds 3 points per level and clears the bases; unlike training, this recompute refills HP
     * and MP.
     */
    final void resetPoints() {
        freePoints = (short)(level * 3);
        strengthBase = 0;
        speedBase = 0;
        vitalityBase = 0;
        recomputeStats((byte)0);
    }
    /**
     * Clears the equipment totals and sums them again over every non-null slot; run recomputeStats
     * afterwards so the new totals reach the combat values.
     */
    final void recomputeEquipment() {
        hpEq = 0;
        mpEq = 0;
        strEq = 0;
        speedEq=0;
        vitalityEq=0;
        magicDefenseEq = 0;
        defenseEq = 0;
        accuracyEq = 0;
        dodgeEq = 0;
        for(byte i=0;i<equipment.length;i++) {
            if (equipment[i] != null)
            {
            short hpExtra=0;
            short mpExtra=0;
            short magicDefenseExtra=0;
            short defenseExtra=0;
            short accuracyExtra=0;
            short criticalExtra=0;
            short evasionExtra=0;
            short dodgeExtra=0;
                   // When present, bonuses must hold at least 8 entries, read as hp, mp, magic
                   // defense, defense, evasion, accuracy, critical and dodge; only positive
                   // entries count.
                   if(equipment[i].bonuses!=null)
                    {
                        if(equipment[i].bonuses[0]>0)
                        {
                            hpExtra = equipment[i].bonuses[0];
                        }
                         if(equipment[i].bonuses[1]>0)
                        {
                            mpExtra = equipment[i].bonuses[1];
                        }
                        if(equipment[i].bonuses[2]>0)
                        {
                            magicDefenseExtra = equipment[i].bonuses[2];
                        }
                        if(equipment[i].bonuses[3]>0)
                        {
                            defenseExtra = equipment[i].bonuses[3];
                        }
                        if(equipment[i].bonuses[4]>0)
                        {
                            evasionExtra = equipment[i].bonuses[4];//evasion
                        }
                        if(equipment[i].bonuses[5]>0)
                        {
                            accuracyExtra = equipment[i].bonuses[5];
                        }
                        if(equipment[i].bonuses[6]>0)
                        {
                            criticalExtra = equipment[i].bonuses[6]; //critical
                        }
                         if(equipment[i].bonuses[7]>0)
                        {
                            dodgeExtra = equipment[i].bonuses[7]; //dodge
                        }
                    }


            // An extra is added only when the item's own value for that stat is positive.
            if (equipment[i].getHp() > 0) //hp
                hpEq += equipment[i].getHp()+hpExtra;

            if (equipment[i].getMp() > 0) //mp
                mpEq += equipment[i].getMp()+mpExtra;

            if (equipment[i].getStrength() > 0) //strength
                strEq += equipment[i].getStrength();

            if (equipment[i].getSpeed() > 0) //speed
                 speedEq += equipment[i].getSpeed();

            if (equipment[i].getVitality() > 0) //vitality
                 vitalityEq += equipment[i].getVitality();
            if (equipment[i].getMagicDefense() > 0) //magic defence
                 magicDefenseEq += equipment[i].getMagicDefense()+magicDefenseExtra;
            if (equipment[i].getDefense() > 0) //defence
                 defenseEq += equipment[i].getDefense()+defenseExtra;
            if (equipment[i].getAccuracy() > 0) //accuracy
                 accuracyEq += equipment[i].getAccuracy()+accuracyExtra;
            if (equipment[i].getDodge() > 0) //dodge
                 dodgeEq += equipment[i].getDodge()+dodgeExtra;

               // Evasion and critical extras go straight onto the combat fields, so a later
               // recomputeStats rewrites them without these extras.
               if(evasionExtra>0)
               {
                   evasion+=evasionExtra;
               }
               if(criticalExtra>0)
               {
                   critical+=criticalExtra;
               }
            }
        }
    }

    //getters
    final short getGold() {
        return gold;
    }

    final short getSilver() {
        return silver;
    }

    final short getCopper() {
        return copper;
    }

    //render HP MP Values
    final void drawBars(Graphics g, int x, int y) {

        Display.drawRepeatedBar(g, Display.playHpImages[0], x, y + 5, 100);
        Display.drawRepeatedBar(g, Display.playHpImages[0], x, y + 20, 100);

        if (currentHp != 0)
            g.drawImage(Display.playHpImages[1], x + 2, y + 7, 20);

        int i;
        // Fills up to 79 pixels in 3-pixel steps: 145 of 290 HP gives 145*79/290 = 39, so segments
        // are drawn at i = 0, 3, …, 39 and i ends at 42.
        for (i = 0; i < currentHp * 79 / maxHp + 3; i += 3) {
            if (currentHp != 0)
                Display.drawTransformed(g, Display.playHpImages[1], 1, 0, Display.borderLeft - 1, Display.borderTop, 0, x + i + 3, y + 7);
        }

        // Integer division gives 1 only when HP is at least maxHp, which then draws the full end
        // cap instead of the partial one.
        if (currentHp / maxHp == 1)
            Display.drawTransformed(g, Display.playHpImages[1], 0, 0, Display.borderLeft, Display.borderTop, 3, x + i, y + 7);
        else {
            if (currentHp != 0)
                g.drawImage(Display.playHpImages[2], x + i + 2, y + 7, 20);
        }

        if (currentMp > 0)
            g.drawImage(Display.iconImages[0], x + 2, y + 23, 20);

        for (i = 0; i < currentMp * 79 / maxMp + 3; i += 3)
            Display.drawTransformed(g, Display.iconImages[0], 1, 0, Display.borderLeft - 1, Display.borderTop, 0, x + i + 3, y + 22);

        if (currentMp / maxMp == 1)
            Display.drawTransformed(g, Display.iconImages[0], 0, 0, Display.borderLeft, Display.borderTop, 3, x + i, y + 22);
        else {
            if (currentMp > 0)
                g.drawImage(Display.iconImages[1], x + i + 2, y + 22, 20);
        }

        Display.drawTransformed(g, Display.logoImage, 0, 0, Display.logoImage.getWidth(), Display.borderBottom / 2, 0, x + 4, y + 5);
        Display.drawTransformed(g, Display.logoImage, 0, Display.borderBottom / 2, Display.logoImage.getWidth(), Display.borderBottom / 2, 0, x + 4, y + 20);
    }

    //the bar is drawn at a fixed position, x and y are not used
    final void drawExpBar(Graphics g, int x, int y) {

        if(level>=99)
        expPool=expNeeded;
        // Scaling by a million before dividing keeps precision in integer math; expScale 200,
        // expNeeded 100 and expPool 50 give 100000000, i.e. 100 pixels.
        int i = (Display.expScale*1000000/expNeeded) * expPool;

        // The bar grows 4 pixels per call toward the target and snaps to it once reached or
        // passed.
        if (displayedBar < i/1000000)
            displayedBar += 4;
        else{
            displayedBar = (short)(i/1000000);
        }

        Display.drawRepeatedBar(g, Display.playExpImages[0], 37, 309, Display.expScale);

        g.setClip(39, 311, 2, Display.borderRight);
        g.drawImage(Display.playExpImages[1], 39, 311, 0);
        Display.resetClip();

        for (i = 0; i <= displayedBar - 19; i += 3) {
            Display.drawTransformed(g, Display.playExpImages[1], 2, 0, 3, Display.borderRight, 0, i + 37 + 3, 311);
        }

        // A full pool draws the end cap; otherwise the partial cap follows the last segment.
        if (expPool/expNeeded == 1) {
            Display.drawTransformed(g, Display.playExpImages[1], 0, 0, 3, Display.borderRight, 2, i + 37 + 2, 311);
        } else
            g.drawImage(Display.playExpImages[2], i + 37 + 3, 311, 0);
    }

    static StatBonus entries[];

    static void loadTable(String s) {
        try {
            // Format: an unsigned count, then per entry an unsigned short that is read and
            // discarded, followed by the six shorts StatBonus reads.
            DataInputStream tableIn = new DataInputStream(s.getClass().getResourceAsStream(s));
            entries = new StatBonus[tableIn.readUnsignedShort()];
            for (int i = 0; i < entries.length; i++) {
                tableIn.readUnsignedShort();
                entries[i] = new StatBonus(tableIn);
            }
            tableIn.close();
            return;
        }
        catch (Exception exception) {
            // On failure the trace is printed and entries keeps whatever was assigned before the
            // error.
            exception.printStackTrace();
        }
    }
}
