package unnamed;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Display extends Canvas implements Runnable
{

    static Vector messages;

    static int stateValue;
    static Actor player;

    static short cursorX4;
    static short cursorY2;
    static int mode;

    static byte moveStepX;

    static Graphics screenGraphics;

    boolean activeFlag;

    static boolean dirty2;

    static int actionCount;

	private static Image panelImage;

	private static Image [] imageFrames;
	private static byte smallMemoryWidth;
	private static byte smallMemoryHeight;

    private boolean confirmPending2;

    private static byte categoryIndex;

    static Vector inventory;

	static  PlayerStats [] units;

    private static short[] slotIds;

    private static Image arrowImage4;

//底部按钮
	private static Image[] buttonImages4;

        private static Image gemSlotImage;

    static int keyState;

    private static int pointerState;
    private static int pointerX;
    private static int pointerY;

    static boolean optionFlag;

    static byte[][][] signTexts;

    static int counts[];

    static byte[][] byteTable;

    static int indexValue;

    private static Image buttonImageA;
    private static Image buttonImageC;
	private static Image moveBox2;
	private static Image moveBox3;

    private static int rowChoiceCount;
    /**
     * Candidate landing cells. Only the first rowChoiceCount entries are drawn from.
     */
    private int[] rowChoices;

	private static int cursor3;

    /**
     * On the wheel screen, set while the wheel is stopped. A spin clears it and the stop sets it
     * again.
     */
    private boolean soundOn;
    private boolean scrolling;

	private static int tick;
	/**
	 * Landing cell of the current spin, at least 1.
	 */
	private static int rowCount;
	private static int frameTick;
	private static int stepCount;
	private static int stepLength;
	private static int nextStep;
	private static int stepTarget;
	private static int scrollOffset;
	private static int prevIndex;
	private static int prevPrevIndex;

	private static int[] itemIds2;
	/**
	 * Per-cell x and y offsets of the wheel. itemIds2 is indexed by the same cell number, so it
	 * needs at least as many entries.
	 */
	private static int[][] positions;

	private static Image bannerImage4;
	private static Image barImage4;
	private static Image highlightImage2;

    private static boolean confirmFlag;
    private static boolean scrollDone;

    /**
     * In the handlers: -1 is the root list, 0 the panel, 1 the load list, and 2 the save list in
     * updateOptions.
     */
    private static int menuState;


    /**
     * paintSubMenu calls this once per paint. blinkStep runs 0, 1, 2, 3, 2, 1, 0, -1 and repeats,
     * an 8-frame cycle between -1 and 3. blinkTimer3 counts 0 to 20 and then wraps.
     */
    private
    static void advanceBlink()
    {
        blinkTimer3++;
        if( 0 == 0 )
        {
            if( blinkDirection == false )
            {
                if( ++blinkStep > 2)
                    blinkDirection = true;
            }

            else
            {
                if( --blinkStep < 0 )
                    blinkDirection = false;
            }
        }

        if( blinkTimer3 > 20 )
            blinkTimer3 = 0;

    }


    /**
     * Slide offset, raised 2 per frame up to 14.
     */
    private static int offsetA;


    static int animTick;

    private static boolean helpShown;


    public static int exitRequested2;


    //绘制抽取物品的转盘界面，带背景。
    private
    void paintItemList( Graphics gfx )
    {
        drawMenuBackground( screenGraphics, 0 );
        drawTopBar( screenGraphics, 42, 78, 48 );
        drawArrow(  gfx, 31 + 64,  68 + 20, (byte) 1 );

        // Read before the spin moves cursor3, so the name under the wheel is one frame behind the
        // cursor. itemTag further down is read after the move.
        Drop selectedItem = Drop.get( itemIds2[ cursor3 ] );

        //绘制物品框
        drawFrameBox( screenGraphics, 54, 110 + 11, 134, 100 + 1 );
        for ( int i = 0; i < positions.length; i++ )
        {
            screenGraphics.drawImage( gemSlotImage, 32 + 19 + 10 + positions[ i ][ 0 ], 61 + 20 + 40 + 4 + 2 + positions[ i ][ 1 ], Graphics.TOP | Graphics.LEFT );
        }

        int xIndexStart3 = 34;
        int yIndexStart3 = 83;

        // The cursor frame is drawn before the spin block advances cursor3, so it shows the cell
        // at the start of this frame. cursor3 is back in range from the wrap at the end of the
        // previous frame.
        screenGraphics.drawImage( buttonImageC, xIndexStart3 + 19 + 10 + positions[ cursor3 ][ 0 ] - 2, yIndexStart3 + 40 + 4 + positions[ cursor3 ][ 1 ], Graphics.TOP | Graphics.LEFT );

        //转动时在当前格后面画两个残影
        if ( !soundOn && scrollOffset < 70 + rowCount - 13 )
        {
            // Trails are drawn only in the fast phase, before scrollOffset reaches 57 + rowCount,
            // so the slow-down shows the cursor alone.
            prevIndex = cursor3 - 1;
            if ( cursor3 == 0 )
            {
                prevIndex = positions.length - 1;
            }
            prevPrevIndex = cursor3 - 2;
            if ( cursor3 == 0 )
            {
                prevPrevIndex = positions.length - 2;
            }
            else if ( cursor3 == 1 )
            {
                prevPrevIndex = positions.length - 3;
            }
            // The first trail needs scrollOffset above 1 and the second needs it above 2, so they
            // appear one at a time as the spin begins.
            if ( scrollOffset > 1 )
            {
                screenGraphics.drawImage( moveBox2, xIndexStart3 + 19 + 10 + positions[ prevIndex ][ 0 ] - 2, yIndexStart3 + 40 + 4 + positions[ prevIndex ][ 1 ], Graphics.TOP | Graphics.LEFT );
            }
            if ( scrollOffset > 2 )
            {
                screenGraphics.drawImage( moveBox3, xIndexStart3 + 19 + 10 + positions[ prevPrevIndex ][ 0 ] - 2, yIndexStart3 + 40 + 4 + positions[ prevPrevIndex ][ 1 ], Graphics.TOP | Graphics.LEFT );
            }
        }


        spin:
        {
            if ( scrolling )
            {
                if ( scrollOffset < 14 + rowCount )
                {
                    if ( ++frameTick == stepTarget )
                    {
                        stepLength--;
                        scrollOffset++;
                        cursor3++;
                        stepTarget = stepLength;
                    }
                }
                else if ( scrollOffset < 56 + rowCount )
                {
                    scrollOffset += 2;
                    cursor3 += 2;
                }


                // This test is not an else of the one above, so every frame until scrollOffset
                // reaches 57 + rowCount adds one more cell. Past 14 + rowCount that makes three
                // cells a frame. Once past 57 + rowCount the wheel either stops, when soundOn is
                // set, or slows down.
                if ( scrollOffset < 70 + rowCount - 13 )
                {
                    scrollOffset++;
                    cursor3++;
                }

                else if ( soundOn )
                {
                    scrolling = false;
                }

                else
                {
                    // Slow-down phase: a step happens when tick reaches nextStep, and each gap is
                    // one frame longer than the last. With nextStep starting at 1, steps fall on
                    // ticks 1, 3, 6, 10 and 15, which are gaps of 2, 3, 4 and 5 frames.
                    tick++;
                    if ( tick == nextStep )
                    {
                        stepCount++;
                        scrollOffset++;
                        cursor3++;
                        nextStep += stepCount;

                        int yScroll = ( rowCount > 7 ? 5 : 0 );

                        //停在目标格上，发放物品
                        if ( scrollOffset > yScroll + 70 && cursor3 == rowCount )
                        {
                            // soundOn doubles as the stopped flag. It and subState2 = 1 are set
                            // before the checks below, so the result window still opens when a
                            // notice cancels the award.
                            soundOn = true;


                            subState2 = 1;
                            PlayerStats thisPlayer = units[ 0 ];
                            Drop dropTag = Drop.get( itemIds2[ cursor3 ] );
                            SaveRecord tag = null;
                            // itemCount holds the drop's id and is matched against each record's
                            // entry id.
                            short itemCount = dropTag.id;
                            byte itemType = dropTag.type;
                            for ( short iItem = 0; iItem < inventory.size(); iItem++ )
                            {
                                tag = (SaveRecord) inventory.elementAt( iItem );
                                // For types 0, 1, 2, 3, 5 and 10 a stack holds at most 999. One
                                // more would pass that, so the award is refused with notice 8.
                                if ( tag.entry.id == itemCount && (itemType == 0 || itemType == 1 || itemType == 2 || itemType == 3 || itemType == 5 || itemType == 10) && tag.amount + 1 > 999 )
                                {
                                    Notice.show( 120, 160, 8 );
                                    // Leaving the labelled block skips the award, the point
                                    // deduction and the cursor wrap below.
                                    break spin;
                                }
                            }
                            // When isLevelUnlocked(0) is true, the award is refused with notice 17
                            // and no points are taken.
                            if ( isLevelUnlocked( 0 ) )
                            {
                                Notice.show( 120, 160, 17 );
                                break spin;
                            }
                            addItemWithNotice( dropTag );
                            // The 266 points are taken only here, once an item is given.
                            // updateItemList checks only that the balance is at least 266 before
                            // starting a spin.
                            thisPlayer.addBonusPoints( -266 );
                        }
                    }
                }

            }

            // Any index past the last cell sends the cursor back to 0. cursor3 can move up to
            // three cells in one frame. The wrap is skipped while stopped, so cursor3 keeps the
            // awarded cell for the result window.
            if ( !soundOn && cursor3 > positions.length - 1 )
            {
                cursor3 = 0;
            }
        }

        int itemX2 = 62;
        int itemY2 = 127;
        for ( int slot = 0; slot < positions.length; slot++ )
        {
            Drop itemTag1 = Drop.get( itemIds2[ slot ] );
            itemTag1.draw( screenGraphics, itemX2 + positions[ slot ][ 0 ], itemY2 + positions[ slot ][ 1 ] );
        }

        drawRepeatedBar( screenGraphics, buttonImageA, 88, 145 + 4, 76 );
        byte[][] textStrings = selectedItem.getNameLines();

        // (240 - n * 12) / 2 centres a block 12 pixels wide per line on the 240-pixel screen. Two
        // lines give (240 - 24) / 2 = 108.
        TextRenderer.drawLines( screenGraphics, 4395267, textStrings, ( 240 - textStrings.length * 12 ) / 2, 156 + 7 + 3, 62 );

        drawRepeatedBar( screenGraphics, panelImage, 61, 221 + 5, 135 );

        screenGraphics.drawImage( buttonImages4[ 0 ], 56, 225, Graphics.TOP | Graphics.LEFT );
        PlayerStats thisPlayer = units[ 0 ];
        drawNumber( buttonImages4[ 1 ], thisPlayer.bonusPoints, 81, 221 + 5, 0, 0, screenGraphics );

        drawHeaderBar( 2, 1, 32, 56 );

        Drop itemTag = Drop.get( itemIds2[ cursor3 ] );
        switch ( subState2 )
        {
            case 1:
                if ( soundOn )
                {
                    drawWindow( gfx, 8 + 4, 89 + 7, 215, 105 );
                    itemTag.draw( gfx, 110, 120 + 7 );

                    byte[][] message = itemTag.getNameLines();

                    // 255 * 65536 + 255 * 256 + 255 packs RGB 255, 255, 255, which is white.
                    TextRenderer.drawLines( gfx, 255 * 65536 + 255 * 256 + 255, message, ( 240 - message.length * 12 ) / 2, 95 + 7, 200 );

                    message = itemTag.getDescriptionLines();

                    TextRenderer.drawLines( gfx, 255 * 65536 + 255 * 256 + 255, message, ( 240 - message.length * 12 ) / 2, 160, 200 );
                }
                break;
            default:
                break;
        }
        if ( helpShown )
        {
            drawWindow( gfx, 8 + 4, 89 + 7, 215, 105 );

            // 255 * 65536 is pure red in the same packed RGB form. The box is drawn last, so it
            // covers the result window.
            drawTextLines( signTexts[ 116 ], gfx, 120, 145 + 7, 240, 2, 255 * 65536 );

        }

    }


    //转盘界面的按键处理。
    private
    void updateItemList()
    {
        // The single | evaluates both the key test and checkHit5 every time. Back is handled in
        // this order: ignored while spinning, then the help box closes, then an idle wheel leaves
        // with changeState(8), and otherwise the result window closes.
        if ( isKeyDown( 0x20000 ) | checkHit5() )
        {
            if ( subState2 == -1 )
            {
                return;
            }
            if ( helpShown )
            {
                helpShown = false;
                return;
            }
            if ( subState2 == 0 && soundOn )
            {
                changeState( 8 );
                return;
            }
            cursor3 = 0;
            subState2 = 0;
            return;
        }

        // While 260 or 1032 is down, confirm is not processed this frame.
        if ( isKeyDown( 260 ) || isKeyDown( 1032 ) )
        {
            return;
        }
        if ( !( isKeyDown( 1114624 ) | checkHit4() ) )
        {
            return;
        }
        switch ( subState2 )
        {
            case 0:
                if ( helpShown )
                {
                    helpShown = false;
                    return;
                }
                //点数不足时显示提示
                if ( units[ 0 ].bonusPoints < 266 )
                {
                    helpShown = true;
                    return;
                }
                // A new spin needs soundOn, which a stop sets. A press while it is clear does
                // nothing.
                if ( soundOn )
                {
                    soundOn = false;
                    // rowCount is the landing cell. A drawn 0 becomes 1, so a 0 entry lands on
                    // cell 1.
                    if ( ( rowCount = rowChoices[ randomRange( 0, rowChoiceCount - 1 ) ] ) == 0 )
                    {
                        rowCount = 1;
                    }
                    // Resets every spin counter. stepCount = 1 and nextStep = 1 produce the 2, 3,
                    // 4 frame gaps of the slow-down. subState2 = -1 makes back do nothing until
                    // the wheel stops.
                    scrolling = true;
                    tick = 0;
                    frameTick = 0;
                    stepCount = 1;
                    stepLength = 14;
                    nextStep = 1;
                    scrollOffset = 0;
                    subState2 = -1;
                }
                break;
            case 1:
                cursor3 = 0;
                subState2 = 0;
                break;
            default:
                break;
        }
    }


    private
    void paintMainMenu()
    {
        drawMenuBackground( screenGraphics, 0 );
        if ( mode == 0 )
        {
            switch ( menuState )
            {
                case 0:
                    drawMenuBackground( screenGraphics, 0 );

                    paintPanel( 1 + 31, 16 + 10 + 20 );

                    break;
                // In mode 0, case 1 falls through and draws the same slot list as case 2.
                case 1:

                case 2:

                    drawMenuBackground( screenGraphics, 0 );

                    paintSubMenu( 1 + 31, 1 + 10 + 20 );
                    break;
                case -1:
                    drawRowMenu( 32, 16 + 20 );
                    if ( confirmFlag )
                    {
                        drawHeaderTop( 56, 11 + 20 + 16 );
                        // Slides 2 pixels a frame up to 14, so it takes 7 frames. The menu
                        // handlers block cursor moves until it arrives.
                        if ( (offsetA += 2) > 14 )
                        {
                            offsetA = 14;
                        }
                    }
                    if ( hasThirdOption )
                    {
                        drawHeaderBottom( 56, 45 );
                        if ( (headerOffset += 2) > 14 )
                        {
                            headerOffset = 14;
                        }
                    }
                    if ( confirming )
                    {
                        drawMenuFrame( 32, 56 );
                    }
                    break;
                case 3:
                    break;
                case 4:
                    //背景
                    drawMenuBackground( screenGraphics, 0 );
                    drawRowMenu( 1 + 31, 16 + 20 + 20 );
                    if ( confirming )
                    {
                        drawMenuFrame( 1 + 31, 16 + 20 + 20 );
                    }
                    break;
            }
        }
        else
        {
            switch ( menuState )
            {
                case 0:

                    drawMenuBackground( screenGraphics, 0 );

                    paintPanel( 1 + 31, 16 + 10 + 20 );
                    break;
                case 1:

                    drawMenuBackground( screenGraphics, 0 );

                    paintSubMenu( 1 + 31, 1 + 10 + 20 );
                    break;
                case 2:
                    break;
                case 3:
                    drawFiveRowMenu( 32, 16 + 20 + 20 );
                    if ( confirming )
                    {
                        drawMenuFrame( 32, 56 );
                    }
                    break;
                case -1:
                    drawMenuBackground( screenGraphics, 0 );

                    drawFiveRowMenu( 32, 16 + 20 );
                    if ( confirmFlag )
                    {
                        drawHeaderTop( 56, 18 + 20 );
                        if ( (offsetA += 2) > 14 )
                        {
                            offsetA = 14;
                        }
                    }
                    if ( hasThirdOption )
                    {
                        drawHeaderBottom( 56, 18 + 20 );
                        if ( (headerOffset += 2) > 14 )
                        {
                            headerOffset = 14;
                        }
                    }
                    if ( confirming )
                    {
                        drawMenuFrame( 32, 56 );
                    }
                    break;
            }
        }
    }


    /**
     * Ranges 0 to 3 in updateMainMenu and 0 to 4 in updateOptions.
     */
    private static int menuIndex;


    private boolean confirming;


    static boolean hasThirdOption;


    private
    void updateMainMenu()
    {

        switch ( menuState )
        {
            case 0:
                {
                    if ( isKeyDown( 0x20000 ) | checkHit5() )
                    {
                        menuState = -1;
                    }
                    else if ( isKeyDown( 65 ) )
                    {
                        // animPhase stays within 0 to animCounter - 1.
                        if ( --animPhase < 0 )
                        {
                            animPhase = 0;
                        }
                    }
                    else if ( isKeyDown( 4098 ) )
                    {
                        if ( ++animPhase >= animCounter - 1 )
                        {
                            animPhase = (byte) (animCounter - 1);
                        }
                    }

                }
                break;
            case 1:
                {
                    // The touch rectangles at (189, 103) and (189, 211), 14 by 11, cover the up
                    // and down arrows that paintSubMenu draws at x 190, y 103 and y 103 + 108.
                    if ( isKeyDown( 65 ) | isPointInRect( pointerX, pointerY, 189, 103, 14, 11 ) )
                    {
                        // Three slots are reached through selectedItem 0 to 2 together with
                        // itemMode. Moving down past 1 pins selectedItem at 2 and sets itemMode to
                        // 1. The next up clears itemMode and steps back to 1. While itemMode is 1,
                        // down changes nothing.
                        if ( itemMode == 1 )
                        {
                            selectedItem--;
                            itemMode = 0;
                        }
                        else
                        {
                            if ( --selectedItem < 0 )
                            {
                                selectedItem = 0;
                            }
                        }

                    }
                    else if ( isKeyDown( 4098 ) | isPointInRect( pointerX, pointerY, 189, 211, 14, 11 ) )
                    {

                        if ( itemMode == 1 )
                        {
                            itemMode = 1;
                        }
                        else
                        {
                            if ( ++selectedItem > 1 )
                            {
                                selectedItem = 2;
                                if ( ++itemMode == 1 )
                                {
                                    itemMode = 1;
                                }
                            }
                        }
                    }
                    else if ( isKeyDown( 1114624 ) | checkHit4() )
                    {

                        // A used slot loads at once and returns to the root list. An empty slot
                        // toggles confirmPending2, which paintSubMenu shows as message 49. A
                        // second press or back hides it.
                        if ( isSlotUsed( selectedItem ) )
                        {
                            loadSlot( selectedItem );
                            menuState = -1;
                            selectedItem = 0;
                            itemMode = 0;
                        }
                        else if ( !confirmPending2 )
                        {
                            confirmPending2 = true;
                        }
                        else
                        {
                            confirmPending2 = false;
                        }
                    }
                    else if ( isKeyDown( 0x20000 ) | checkHit5() )
                    {
                        if ( confirmPending2 )
                        {
                            confirmPending2 = false;
                        }
                        else
                        {
                            menuState = -1;
                        }
                    }

                }

                break;
            case -1:
                {

                    if ( isKeyDown( 65 ) )
                    {
                        // Cursor moves wait for the header slides. offsetA must be at 14 while
                        // confirmFlag is set without scrollDone, and back at 0 once scrollDone is
                        // set. headerOffset must be at 14 when hasThirdOption is set.
                        if ( !confirming && menuState == -1 )
                        {
                            if ( confirmFlag && !scrollDone )
                            {
                                if ( offsetA < 14 )
                                    return;

                            }
                            if ( scrollDone )
                            {
                                if ( offsetA > 0 )

                                    return;

                            }
                            if ( hasThirdOption )
                            {
                                if ( headerOffset < 14 )
                                    return;

                            }
                            // Wraps over four entries, 0 to 3.
                            if ( --menuIndex < 0 )
                            {
                                menuIndex = 3;
                            }
                        }
                    }
                    else if ( isKeyDown( 4098 ) )
                    {
                        if ( !confirming && menuState == -1 )
                        {
                            if ( confirmFlag && !scrollDone )
                            {
                                if ( offsetA < 14 )
                                    return;

                            }
                            if ( scrollDone )
                            {
                                if ( offsetA > 0 )

                                    return;

                            }
                            if ( hasThirdOption )
                            {
                                if ( headerOffset < 14 )
                                    return;

                            }
                            if ( ++menuIndex > 3 )
                            {
                                menuIndex = 0;
                            }
                        }
                    }

                    else if ( isKeyDown( 1114624 ) | checkHit4() )
                    {
                        switch ( menuIndex )
                        {
                            case 0:
                                menuState = 0;
                                break;
                            case 1:
                                selectedItem = 0;
                                itemMode = 0;
                                menuState = 1;
                                break;
                            case 2:

                                // Entry 2 needs two presses. The first sets confirmFlag and calls
                                // startConfirm; the second sets scrollDone.
                                if ( !confirmFlag )
                                {
                                    confirmFlag = true;
                                    startConfirm();
                                }
                                else
                                {
                                    scrollDone = true;
                                    menuState = -1;
                                }
                                break;


                            case 3:
                                {

                                    // Entry 3 also needs two presses. confirming makes
                                    // paintMainMenu draw the frame and blocks cursor moves. The
                                    // second press leaves by changeState(19), or by loadSlot(0)
                                    // when mode is not 0 and Counter.count is not 0.
                                    menuState = -1;
                                    itemMode = 0;
                                    if ( !confirming )
                                    {
                                        confirming = true;
                                    }
                                    else
                                    {
                                        if ( mode == 0 )
                                        {
                                            confirming = false;
                                            actionCount = 0;
                                            changeState( 19 );
                                        }
                                        else if ( Counter.count != 0 )
                                        {
                                            confirming = false;
                                            loadSlot( 0 );
                                        }

                                        else
                                        {
                                            confirming = false;
                                            changeState( 19 );
                                        }
                                    }


                                }
                                break;
                        }
                    }

                    else if ( isKeyDown( 0x20000 ) | checkHit5() )
                    {
                        // Back first cancels a pending confirmation. Otherwise choice picks the
                        // exit: 0 goes to state 25, 1 clears confirmed and goes to state 9, and
                        // any other value stays here.
                        if ( confirming )
                        {
                            confirming = false;
                            menuState = -1;
                        }
                        else
                        {
                            menuState = -1;
                            switch ( choice )
                            {
                                case 0:
                                    changeState( 25 );
                                    break;
                                case 1:
                                    confirmed = false;
                                    changeState( 9 );
                                    break;
                            }
                        }
                    }

                    break;
                }
        }
    }


    private
    void updateOptions()
    {
        switch ( menuState )
        {
            case 0:
                {
                    if ( isKeyDown( 0x20000 ) | checkHit5() )
                    {
                        menuState = -1;
                    }
                    else if ( isKeyDown( 65 ) )
                    {
                        if ( --animPhase < 0 )
                        {
                            animPhase = 0;
                        }
                    }
                    else if ( isKeyDown( 4098 ) )
                    {
                        if ( ++animPhase >= animCounter - 1 )
                        {
                            animPhase = (byte) (animCounter - 1);
                        }
                    }

                }
                break;
            case 1:
                {
                    if ( isKeyDown( 65 ) | isPointInRect( pointerX, pointerY, 189, 103, 14, 11 ) )
                    {
                        if ( itemMode == 1 )
                        {
                            selectedItem--;
                            itemMode = 0;
                        }
                        else
                        {
                            if ( --selectedItem < 0 )
                            {
                                selectedItem = 0;
                            }
                        }
                    }
                    else if ( isKeyDown( 4098 ) | isPointInRect( pointerX, pointerY, 189, 211, 14, 11 ) )
                    {

                        if ( itemMode == 1 )
                        {
                            itemMode = 1;
                        }
                        else
                        {
                            if ( ++selectedItem > 1 )
                            {
                                selectedItem = 2;
                                if ( ++itemMode == 1 )
                                {
                                    itemMode = 1;
                                }
                            }
                        }
                    }
                    else if ( isKeyDown( 1114624 ) | checkHit4() )
                    {

                        if ( isSlotUsed( selectedItem ) )
                        {
                            // Unlike updateMainMenu, loading here does not return to the root
                            // list.
                            loadSlot( selectedItem );
                        }
                        else if ( !confirmPending2 )
                        {
                            confirmPending2 = true;
                        }
                        else
                        {
                            confirmPending2 = false;
                        }

                    }
                    else if ( isKeyDown( 0x20000 ) | checkHit5() )
                    {
                        if ( confirmPending2 )
                        {
                            confirmPending2 = false;
                        }
                        else
                        {

                            menuState = -1;
                        }
                    }

                }

                break;
            case -1:
                {

                    if ( isKeyDown( 65 ) )
                    {
                        // Same slide checks as updateMainMenu, but over five entries, 0 to 4.
                        if ( confirming )
                            return;
                        if ( menuState != -1 )
                        {
                            return;
                        }
                        if ( confirmFlag )
                        {
                            if ( !scrollDone )
                            {
                                if ( offsetA < 14 )
                                    return;

                            }
                        }
                        if ( scrollDone )
                        {
                            if ( offsetA > 0 )

                                return;

                        }
                        if ( hasThirdOption )
                        {
                            if ( headerOffset < 14 )
                                return;

                        }
                        if ( --menuIndex < 0 )
                        {
                            menuIndex = 4;
                        }
                    }
                    else if ( isKeyDown( 4098 ) )
                    {

                        if ( confirming )
                            return;
                        if ( menuState != -1 )
                        {
                            return;
                        }
                        if ( confirmFlag )
                        {
                            if ( !scrollDone )
                            {
                                if ( offsetA < 14 )
                                    return;

                            }
                        }
                        if ( scrollDone )
                        {
                            if ( offsetA > 0 )

                                return;

                        }
                        if ( hasThirdOption )
                        {
                            if ( headerOffset < 14 )
                                return;

                        }
                        if ( ++menuIndex > 4 )
                        {
                            menuIndex = 0;
                        }
                    }

                    //移动光标后仍会继续检查确认键和返回键
                    if ( isKeyDown( 1114624 ) )
                    {
                        switch ( menuIndex )
                        {
                            case 0:

                                menuState = 0;
                                break;
                            case 1:
                                itemMode = 0;
                                selectedItem = 0;
                                menuState = 1;
                                break;
                            // Entry 2 opens the save list, handled by case 2 below.
                            case 2:
                                itemMode = 0;
                                selectedItem = 0;
                                menuState = 2;
                                break;
                            case 3:

                                if ( !confirmFlag )
                                {
                                    confirmFlag = true;
                                    startConfirm();
                                }
                                else
                                {
                                    scrollDone = true;
                                    menuState = -1;
                                }
                                break;
                            case 4:
                                {

                                    menuState = -1;
                                    itemMode = 0;

                                    if ( !confirming )
                                    {
                                        confirming = true;
                                    }
                                    else
                                    {

                                        // In mode 0 the second press calls releaseAll before
                                        // changeState(19). Other modes switch to mode 0, load slot
                                        // 0 and go to state 7.
                                        if ( mode == 0 )
                                        {
                                            confirming = false;
                                            releaseAll();
                                            actionCount = 0;
                                            changeState( 19 );
                                        }
                                        else
                                        {
                                            mode = 0;
                                            confirming = false;
                                            loadSlot( 0 );
                                            changeState( 7 );
                                        }
                                    }


                                }
                                break;
                        }
                    }

                    else if ( isKeyDown( 0x20000 ) | checkHit5() )
                    {
                        if ( confirming )
                        {
                            confirming = false;
                            menuState = -1;
                        }
                        else
                        {

                            menuState = -1;
                            switch ( choice )
                            {
                                case 0:
                                    changeState( 25 );
                                    break;
                                case 1:
                                    confirmed = false;
                                    changeState( 9 );
                                    break;
                            }
                        }
                    }

                    break;
                }
            case 2:
                //选择保存的槽

                if ( isKeyDown( 65 ) | isPointInRect( pointerX, pointerY, 189, 103, 14, 11 ) )
                {
                    if ( itemMode == 1 )
                    {
                        selectedItem--;
                        itemMode = 0;
                    }
                    else
                    {
                        if ( --selectedItem < 0 )
                        {
                            selectedItem = 0;
                        }
                    }

                }
                else if ( isKeyDown( 4098 ) | isPointInRect( pointerX, pointerY, 189, 211, 14, 11 ) )
                {

                    if ( itemMode == 1 )
                    {
                        itemMode = 1;
                    }
                    else
                    {
                        if ( ++selectedItem > 1 )
                        {
                            selectedItem = 2;
                            if ( ++itemMode == 1 )
                            {
                                itemMode = 1;
                            }
                        }
                    }
                }

                else if ( isKeyDown( 1114624 ) | checkHit4() )
                {

                    // Saving over a used slot needs a second press, and paintSubMenu shows message
                    // 50 in between. An empty slot is written at once.
                    if ( isSlotUsed( selectedItem ) )
                    {

                        if ( !confirmPending2 )
                        {
                            confirmPending2 = true;
                        }
                        else
                        {
                            recordSlot( selectedItem );
                            confirmPending2 = false;
                        }
                    }
                    else
                    {
                        recordSlot( selectedItem );
                    }
                }
                else if ( isKeyDown( 0x20000 ) | checkHit5() )
                {
                    if ( confirmPending2 )
                    {
                        confirmPending2 = false;
                    }
                    else
                    {
                        menuState = -1;
                    }
                }
                break;
        }
    }


    private static byte animCounter;
    private static byte animPhase;


    private static byte choice;
    private static boolean confirmed;

    /**
     * 箭头上下浮动的偏移量
     */
    private static int blinkStep;

    /**
     * 用于控制闪光状态的定时器
     */
    private static int blinkTimer3;

    /**
     * true = 偏移逐渐减小，false = 偏移逐渐增大
     */
    private static boolean blinkDirection;

    //当前选中的行。

    private static int selectedItem;


	private static int headerOffset;


	private static Image backgroundImage2;


        //绘制存档槽列表。
        private
        void paintSubMenu( int subIndex, int itemIndex )
        {

            drawSelectedSlot();
            drawInfoPanel( screenGraphics );

            //盒子。
            drawFrameBox( screenGraphics, 87, 91, 105, 148 - 3 );

            // Anchor 20 is Graphics.TOP | Graphics.LEFT, 16 + 4.
            drawImageRegion( backgroundImage2, 0, 0, backgroundImage2.getWidth(), backgroundImage2.getHeight(), 0, 144, 224 - 3, 20 );

            int yIndexStart = 75;

            if ( itemMode == 1 )
            {
                for ( int t = 0; t < slotIds.length; t++ )
                {
                    yIndexStart = drawItemRow( screenGraphics, 91, yIndexStart, t, selectedItem, 137 );
                    yIndexStart += 15;
                }
                int yIndexEnd = 75;
                for ( int i2 = 0; i2 < slotIds.length; i2++ )
                {
                    if ( selectedItem == i2 )
                    {
                        // The top arrow moves up by blinkStep and the bottom one moves down by it,
                        // so the pair spreads and closes around the selected row. Anchor 17 is
                        // Graphics.TOP | Graphics.HCENTER, 16 + 1.
                        screenGraphics.drawImage( highlightImage2, 139, yIndexEnd - blinkStep, Graphics.HCENTER | Graphics.BOTTOM );

                        drawImageRegion( highlightImage2, 0, 0, highlightImage2.getWidth(), highlightImage2.getHeight(), 3, 139, yIndexEnd + 38 + blinkStep, 17 );
                    }

                    // Rows are 57 pixels apart in this layout and 45 + 3 = 48 in the other.
                    yIndexEnd += 57;
                }
            }
            else
            {
                int yIndexStart3 = 75;
                for ( int l = 0; l < slotIds.length; l++ )
                {
                    yIndexStart3 = drawItemRow( screenGraphics, 91, yIndexStart3, l, selectedItem + itemMode, 137 );
                    yIndexStart3 += 15;
                }

                yIndexStart3 = 75;
                for ( int k2 = 0; k2 < slotIds.length - countUsedSlots(); k2++ )
                {
                    if ( selectedItem == k2 )
                    {
                        screenGraphics.drawImage( highlightImage2, 139, yIndexStart3 - blinkStep + 23, Graphics.HCENTER | Graphics.BOTTOM );

                        drawImageRegion( highlightImage2, 0, 0, highlightImage2.getWidth(), highlightImage2.getHeight(), 3, 139, yIndexStart3 + 40 + blinkStep + 18, 17 );
                    }

                    yIndexStart3 += 45;
                    yIndexStart3 += 3;
                }
            }

            advanceBlink();


            drawHealthBar( screenGraphics, 12 + 179, 2 + 105, 100, 2, selectedItem, 3, 20 );


            //上下两个三角箭头。

            int xIndexStart = 190;
            yIndexStart = 103;

            drawImageRegion( bannerImage4, 0, 0, bannerImage4.getWidth(), bannerImage4.getHeight(), 6, xIndexStart, yIndexStart - blinkStep, 20 );

            drawImageRegion( bannerImage4, 0, 0, bannerImage4.getWidth(), bannerImage4.getHeight(), 5, xIndexStart, yIndexStart + 108 + blinkStep, 20 );


            drawBottomBar( 2, 1, 32, 56 );


            // In mode 0 the save list, menuState 2, shows message 50 for an overwrite. Every other
            // pending case shows message 49.
            if ( mode == 0 && menuState == 2 )
            {
                if ( confirmPending2 )
                {
                    drawWindow( screenGraphics, 0, 135, 240, 50 );
                    screenGraphics.setColor( 255 * 65536 );

                    drawTextLines( signTexts[ 50 ], screenGraphics, 120, 145 + 7, 240 - 25, 2, 255 * 65536 );

                }
            }

            else if ( confirmPending2 )
            {
                drawWindow( screenGraphics, 0, 135, 240, 50 );
                screenGraphics.setColor( 255 * 65536 );

                drawTextLines( signTexts[ 49 ], screenGraphics, 120, 145 + 7, 240 - 25, 2, 255 * 65536 );

            }
        }


    /**
     * -1 while the wheel spins, 0 while idle, 1 while the result window is open.
     */
    private static int subState2;

    /**
     * 列表的滚动状态。0代表普通，1代表结尾。
     */
    private static int itemMode;


    private
    void paintPanel( int subIndex, int itemIndex )
    {

        drawSelectedSlot();
        drawInfoPanel( screenGraphics );

        //盒子。

        drawFrameBox( screenGraphics, 8 + 84, 85 + 3, 100, 148 - 3 );


        //立體的邊框。

        int x = 97;
        int y = 123;
        int boxWidth = 90;
        int boxHeight = 100;

        // Corner sizes come from imageFrames[1] and are kept in bytes, so a corner over 127 pixels
        // would wrap negative. All four corners are drawn as if they share this size.
        smallMemoryWidth = (byte) imageFrames[ 1 ].getWidth();
        smallMemoryHeight = (byte) imageFrames[ 1 ].getHeight();


        // The corner images sit at the four corners of a 90 by 100 box. The fills and the 1-pixel
        // edge lines then cover the gaps between them. With 6-pixel corners, each edge line is 90
        // - 12 = 78 pixels long.
        screenGraphics.setColor( 13532473 );
        screenGraphics.fillRect( x - 1, y + 4, 92, 92 );
        screenGraphics.drawImage( imageFrames[ 0 ], x, y, Graphics.TOP | Graphics.LEFT );
        screenGraphics.drawImage( imageFrames[ 1 ], x + boxWidth - smallMemoryWidth, y, 0 );
        screenGraphics.drawImage( imageFrames[ 3 ], x, y + boxHeight - smallMemoryHeight, 0 );
        screenGraphics.drawImage( imageFrames[ 2 ], x + boxWidth - smallMemoryWidth, y + boxHeight - smallMemoryHeight, 0 );
        screenGraphics.setColor( 8737280 );
        screenGraphics.fillRect( x + smallMemoryWidth, y + 1, boxWidth - (smallMemoryWidth << 1) + 10, 98 );
        screenGraphics.fillRect( x + 1, y + smallMemoryHeight, 88, boxHeight - (smallMemoryHeight << 1) );

        screenGraphics.setColor( 4793353 );

        screenGraphics.fillRect( x + smallMemoryWidth, y, boxWidth - (smallMemoryWidth << 1), 1 );

        screenGraphics.fillRect( x, y + smallMemoryHeight, 1, boxHeight - (smallMemoryHeight << 1) );

        screenGraphics.fillRect( x + boxWidth - 1, y + smallMemoryHeight, 1, boxHeight - (smallMemoryHeight << 1) );

        screenGraphics.fillRect( x + smallMemoryWidth, y + boxHeight - 1, boxWidth - (smallMemoryWidth << 1), 1 );


        drawImageRegion( backgroundImage2, 0, 0, backgroundImage2.getWidth(), backgroundImage2.getHeight(), 0, 144, 220 - 4, 20 );


        drawBottomBar( -1, 1, 32, 56 );


        drawRepeatedBar( screenGraphics, panelImage, 103, 103, 88 );


        drawImageRegion( barImage4, 0, 0, barImage4.getWidth(), barImage4.getHeight() / 6, 0, 139, 103 - 2, 17 );

        // Page text is clipped to a 76 by 84 window starting at y 130.
        screenGraphics.setClip( 104, 130, 76, 88 - 4 );

        // Odd pages draw the same text 84 pixels higher, at 130 * 2 - 130 - 84 = 46, so the clip
        // window shows its second 84-pixel part.
        if ( animPhase % 2 != 0 )
        {

            drawIcon( screenGraphics, 104, 130 * 2 - 130 - 84, -1, 240 / 3, 0, 255 * 65536 + 255 * 256 + 255 );

        }
        else
        {

            drawIcon( screenGraphics, 104, 130, -1, 240 / 3, 0, 255 * 65536 + 255 * 256 + 255 );

        }


        // animPhase is 0-based and is passed as animPhase + 1 alongside animCounter.
        drawPair( arrowImage4, animPhase + 1, animCounter, 129, 217, 0, 0, screenGraphics, 1 );


        drawHealthBar( screenGraphics, 8 + 171, 117 + 4, 100, 15, animPhase, 3, 20 );

    }

}
