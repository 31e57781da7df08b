package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Display extends Canvas implements Runnable {
    static Vector messages;
    static FrameSet[] tiles;
    private static int blockCount;
    static int gameMode;
    static int subState;
    static int screenId;
    static short[] delays;
    static ScoreSubmitter hero;
    static Image[] levelIcons;
    static boolean loaded;
    static int levelIndex;
    private static Image mainBoxImage;
    private static Image autoMemoryImage;
    private static Image autoTopTipsImage;
    private static Image arrowImage3;
    private static Image mainBoxBorderImage;
    private static Image keyImage;
    private static Image hpBar;
    private static Image mpBar;
    private static Image xpBar;
    private static Image selectBoxImage;
    private static Image selectMemoryImage;
    private static Image[] frameImages;
    private static byte frameCornerW;
    private static byte frameCornerH;
    private static Image[] imageFrames;
    private static byte smallMemoryWidth;
    private static byte smallMemoryHeight;
    static final byte[] iconIds;
    private static Image[] menuSmallImages;
    private static Image probarImage;
    private static Image shopImageB;
    private static Image[] buttonImages2;
    private static Image cardBack;
    private static Image emptyIcon;
    private static Image addIconImage;
    private static Image arrowIcon2;
    static Image[] numberImages;
    private static Image arrowImage4;
    private static Image[] iconImages3;
    private static Image[] iconImages22;
    private static byte menuBack4Width;
    private static byte menuBack4Height;
    private static Image[] buttonImages4;
    private static Image gaugeImageA;
    private static byte colOffset;
    private static Image gemSlotImage;
    private static Image gaugeImageB;
    private static Image gaugeImageC;
    private static Image gaugeImageD;
    static Image hudImage;
    private static byte tileWidth;
    private static byte tileHeight;
    private static Image hudImageA;
    private static Image hudImageB;
    private static Image hudImageC;
    private static Image flameImage;
    private static Image barImage3;
    private static Image hudImageF;
    static Image backImage;
    private static Image emptySlotIcon;
    private static Image[] arrowImages;
    private static Image backdropImage;
    private static Image[] helpImageSet1;
    private static Image[] helpImageSet2;
    private static Image[] helpImageSet3;
    private static Image fontImage2;
    private static Image[] buttonImages3;
    private static Image[] frameImages2;
    private static Image[] cornerImages;
    private static Image backdrop;
    private static byte frameTileW;
    private static byte frameTileH;
    private static Image coinImage2;
    private static Image cursorImage;
    private static Image[] barImages;
    private static byte barInset;
    private static byte barHeight2;
    private static Image effectImageC;
    private static Image mapTitleNameImage;
    private static byte barWidth;
    private static byte barHeight3;
    private static Image taskTitleImage;
    private static Image titleShopImage;
    private static Image titleTigerImage;
    private static Image[] menuSmallBackImages;
    private static Image hudImage2;
    private static Image headerImage;
    private static Image[] cardCorners;
    private static Image[] explosionFrames;
    private static byte menuSmallBack2Width;
    private static byte menuSmallBack2Height;
    private static Image[] menuSmallBack3Images;
    private static int keysPressed;
    private static int keysHeld;
    private static int keysReleased;
    private static int pendingKey;
    private static int holdFrames;
    private static int keyBits;
    private static int keyMaskD;
    /**
     * Six-slot ring of combined key masks, written at queueHead and read from queueHead2.
     */
    private static int[] keyQueue;
    private static int queueHead;
    private static int queueHead2;
    static int lastKey;
    private static int pointerX;
    private static int pointerY;
    private static int[][] enemyBoxes;
    /**
     * Bit 7 marks an entry that shares another's frame set; the low seven bits give that entry's
     * index.
     */
    private static byte[] packedFlags;
    private static DataInputStream dataStream;
    private static Image buttonImageA;
    private static Image buttonImageB;
    private static Image buttonImageC;
    private static Image buttonImageD;
    private static Image buttonImageE;
    private static Image barImage4;
    private static Image scrollImage;
    private static Image frameImage;
    private static Image highlightImage2;
    private static Image headerImage2;
    private static Image alertImage;

    // Reads the frame-set table from /a.bin; entries with the high bit set share an earlier frame set.
    private static void loadResources() {
        try {
            Object dis = null;
            dataStream = new DataInputStream("/a.bin".getClass().getResourceAsStream("/a.bin"));
            // The stream is read strictly in sequence: a count, then a flag byte and a long per
            // entry, then one record per entry.
            blockCount = dataStream.readUnsignedShort();
            packedFlags = new byte[blockCount];
            FrameSet.usedFlags = new long[blockCount];
            int i = 0;
            while (i < blockCount) {
                byte flag = dataStream.readByte();
                System.out.println(new StringBuffer("aid=").append(flag).toString());
                packedFlags[i] = flag;
                long usedFlag = dataStream.readLong();
                System.out.println(new StringBuffer("usedfiag=").append(usedFlag).toString());
                System.out.println(new StringBuffer("---------------=").append(i).toString());
                FrameSet.usedFlags[i] = usedFlag;
                i++;
            }
            tiles = new FrameSet[blockCount];
            FrameSet.offsets = new int[blockCount];
            for (int i1 = 0; i1 < blockCount; i1++) {
                if ((packedFlags[i1] & 128) != 0) {
                    // The low seven bits name the shared entry, so only entries 0 to 127 can be
                    // shared, and the named entry must come earlier in the table; a later index is
                    // still null here and would be copied as null.
                    tiles[i1] = tiles[packedFlags[i1] & 127];
                    // A shared entry still reads its own int from the stream, so the record layout
                    // differs by flag and every read must stay in this order.
                    FrameSet.offsets[i1] = dataStream.readInt();
                } else {
                    // This short is read and thrown away, but it must still be consumed to keep
                    // the stream aligned for frame.load.
                    dataStream.readUnsignedShort();
                    FrameSet frame = new FrameSet();
                    tiles[i1] = frame;
                    frame.load(dataStream);
                    FrameSet.offsets[i1] = frame.index;
                }
            }
            // The stream is closed and dropped before strings and font are loaded.
            dataStream.close();
            dataStream = null;
            loadStrings();
            loadLoadingFont();
            return;
        } catch (Exception error) {
            reportError("CGame LoadingLogoRes", error);
            return;
        }
    }

    private static void loadImagesForScene(int gameMode) {
        int i;
        // Each mode loads only what is still null, so repeated calls reuse images already held.
        // Modes not listed here load nothing.
        if (gameMode == 50) {
            if (headerImage == null) {
                headerImage = loadImage("/strBack.img");
            }
        } else if (gameMode == 60) {
            if (gaugeImageC == null) {
                gaugeImageC = loadImage("/PropsItemMoveBar.img");
            }
            if (gaugeImageD == null) {
                gaugeImageD = loadImage("/PropsItemMove_back.img");
            }
            if (arrowImage4 == null) {
                arrowImage4 = loadImage("/NumRms.img");
            }
            if (numberImages == null) {
                numberImages = new Image[7];
            }
            byte b = 0;
            while (b < numberImages.length) {
                if (numberImages[b] == null) {
                    // Slot 0 takes Num_1, and slot b takes Num_(b + 4), so slots 1 to 6 map to
                    // Num_5 through Num_10.
                    if (b == 0) {
                        numberImages[b] = loadImage("/Num_1.img");
                    } else {
                        numberImages[b] = loadImage(new StringBuffer("/Num_").append(b + 5 - 1).append(".img").toString());
                    }
                }
                ++b;
            }
        } else if (gameMode == 65) {
            if (backImage == null) {
                backImage = loadImage("/maohao.img");
            }
            if (headerImage2 == null) {
                headerImage2 = loadImage("/musicShakeIcon.img");
            }
            if (backdrop == null) {
                backdrop = loadImage("/MsgBack.img");
            }
            if (cornerImages == null) {
                cornerImages = new Image[4];
                i = 0;
                while (i < 4) {
                    cornerImages[i] = loadImage(new StringBuffer("/TipBack_").append(i + 1).append(".img").toString());
                    i++;
                }
            }
            if (frameImages2 == null) {
                frameImages2 = new Image[2];
            }
            // Unlike the other images, these two are reloaded on every call for mode 65.
            frameImages2[0] = loadImage("/TipAngle.img");
            frameImages2[1] = loadImage("/TipBack.img");
            // Sizes are stored as bytes, so any image side above 127 pixels wraps to a negative
            // value. The same holds for every byte size below.
            frameTileW = (byte) frameImages2[1].getWidth();
            frameTileH = (byte) frameImages2[1].getHeight();
        } else if (gameMode == 70) {
            if (menuSmallBackImages == null) {
                menuSmallBackImages = new Image[4];
                for (i = 0; i < menuSmallBackImages.length; i++) {
                    menuSmallBackImages[i] = loadImage(new StringBuffer("/MenuSmallBack_").append(i + 1).append(".img").toString());
                }
                menuSmallBackImages[0].getWidth();
                menuSmallBackImages[0].getHeight();
            }
            if (frameImages == null) {
                frameImages = new Image[4];
                for (i = 0; i < frameImages.length; i++) {
                    // These are the same files as menuSmallBackImages, held in a second array with
                    // their own size fields.
                    frameImages[i] = loadImage(new StringBuffer("/MenuSmallBack_").append(i + 1).append(".img").toString());
                }
                frameCornerW = (byte) frameImages[1].getWidth();
                frameCornerH = (byte) frameImages[1].getHeight();
            }
            if (imageFrames == null) {
                imageFrames = new Image[4];
                for (i = 0; i < imageFrames.length; i++) {
                    imageFrames[i] = loadImage(new StringBuffer("/SmallMemory_").append(i + 1).append(".img").toString());
                }
                smallMemoryWidth = (byte) imageFrames[0].getWidth();
                smallMemoryHeight = (byte) imageFrames[0].getHeight();
            }
            if (cardCorners == null) {
                cardCorners = new Image[4];
                i = 0;
                while (i < 4) {
                    cardCorners[i] = loadImage(new StringBuffer("/MenuSmallBack1_").append(i + 1).append(".img").toString());
                    i++;
                }
            }
            if (hudImage2 == null) {
                hudImage2 = loadImage("/renwuItemBack.img");
            }
            if (explosionFrames == null) {
                explosionFrames = new Image[4];
                for (i = 0; i < explosionFrames.length; i++) {
                    explosionFrames[i] = loadImage(new StringBuffer("/MenuSmallBack2_").append(i + 1).append(".img").toString());
                }
                menuSmallBack2Width = (byte) explosionFrames[0].getWidth();
                menuSmallBack2Height = (byte) explosionFrames[0].getHeight();
            }
            if (frameImage == null) {
                frameImage = loadImage("/isExitBack.img");
            }
        } else if (gameMode == 75) {
            if (menuSmallBack3Images == null) {
                menuSmallBack3Images = new Image[4];
                for (i = 0; i < menuSmallBack3Images.length; i++) {
                    menuSmallBack3Images[i] = loadImage(new StringBuffer("/MenuSmallBack3_").append(i + 1).append(".img").toString());
                }
                menuSmallBack3Images[0].getWidth();
                menuSmallBack3Images[0].getHeight();
            }
            if (highlightImage2 == null) {
                highlightImage2 = loadImage("/saveArrow.img");
            }
        } else if (gameMode == 80) {
            if (scrollImage == null) {
                scrollImage = loadImage("/systemStr_02.img");
            }
            if (barImage4 == null) {
                barImage4 = loadImage("/systemStr_01.img");
            }
        } else if (gameMode == 85) {
            if (autoMemoryImage == null) {
                autoMemoryImage = loadImage("/auto_memory.img");
            }
            if (autoTopTipsImage == null) {
                autoTopTipsImage = loadImage("/auto_top_tips.img");
            }
            if (mainBoxBorderImage == null) {
                mainBoxBorderImage = loadImage("/mainBox.img");
            }
            if (keyImage == null) {
                keyImage = loadImage("/memory.img");
            }
            if (hpBar == null) {
                hpBar = loadImage("/menuBackUD.img");
            }
            if (mpBar == null) {
                mpBar = loadImage("/menuTopBack.img");
            }
            if (xpBar == null) {
                xpBar = loadImage("/noUser.img");
            }
            if (selectBoxImage == null) {
                selectBoxImage = loadImage("/select_Box.img");
            }
            if (selectMemoryImage == null) {
                selectMemoryImage = loadImage("/select_memory.img");
            }
            if (arrowImage3 == null) {
                arrowImage3 = loadImage("/BottomStr.img");
            }
            if (mainBoxImage == null) {
                mainBoxImage = loadImage("/mainBox.img");
            }
            if (titleTigerImage == null) {
                titleTigerImage = loadImage("/titleTiger.img");
            }
            if (titleShopImage == null) {
                titleShopImage = loadImage("/titleShop.img");
            }
            if (taskTitleImage == null) {
                taskTitleImage = loadImage("/renwuTitle.img");
            }
            if (mapTitleNameImage == null) {
                mapTitleNameImage = loadImage("/mapTitleName.img");
                barWidth = (byte) mapTitleNameImage.getWidth();
                barHeight3 = (byte) mapTitleNameImage.getHeight();
            }
        }
    }

    private static void loadMenuImages() {
        if (alertImage == null) {
            alertImage = loadImage("/systemStr_level.img");
        }
        if (menuSmallImages == null) {
            menuSmallImages = new Image[3];
        }
        byte b = 0;
        // The array is allocated once, and each null slot is then filled, so a partly filled array
        // is completed on a later call.
        while (b < menuSmallImages.length) {
            if (menuSmallImages[b] == null) {
                menuSmallImages[b] = loadImage(new StringBuffer("/MenuSamllBack_").append(b + 1).append(".img").toString());
            }
            ++b;
        }
        if (probarImage == null) {
            probarImage = loadImage("/probar.img");
        }
        if (shopImageB == null) {
            shopImageB = loadImage("/wuqibox.img");
        }
        if (cardBack == null) {
            cardBack = loadImage("/WuQiBack.img");
        }
        if (buttonImages2 == null) {
            buttonImages2 = new Image[5];
        }
        b = 0;
        while (b < buttonImages2.length) {
            if (buttonImages2[b] == null) {
                // These file numbers start at 0, while the MenuBack and Money sets start at 1.
                buttonImages2[b] = loadImage(new StringBuffer("/infobar_").append(b).append(".img").toString());
            }
            ++b;
        }
        if (fontImage2 == null) {
            fontImage2 = loadImage("/MenuStr_1.img");
        }
        if (arrowImages == null) {
            arrowImages = new Image[3];
        }
        for (int i = 0; i < 3; i++) {
            if (arrowImages[i] == null) {
                arrowImages[i] = loadImage(new StringBuffer("/heroname").append(i).append(".img").toString());
            }
        }
        if (backdropImage == null) {
            backdropImage = loadImage("/heroNameback.img");
        }
        int i;
        if (helpImageSet1 == null) {
            helpImageSet1 = new Image[3];
        }
        for (i = 0; i < 3; i++) {
            if (helpImageSet1[i] == null) {
                helpImageSet1[i] = loadImage(new StringBuffer("/wuqiName1_").append(i).append(".img").toString());
            }
        }
        if (helpImageSet2 == null) {
            helpImageSet2 = new Image[3];
        }
        for (i = 0; i < 3; i++) {
            if (helpImageSet2[i] == null) {
                helpImageSet2[i] = loadImage(new StringBuffer("/wuqiName2_").append(i).append(".img").toString());
            }
        }
        if (helpImageSet3 == null) {
            helpImageSet3 = new Image[3];
        }
        for (i = 0; i < 3; i++) {
            if (helpImageSet3[i] == null) {
                helpImageSet3[i] = loadImage(new StringBuffer("/wuqiName3_").append(i).append(".img").toString());
            }
        }
        if (emptyIcon == null) {
            emptyIcon = loadImage("/lan0.img");
        }
        if (addIconImage == null) {
            addIconImage = loadImage("/addicon.img");
        }
        if (arrowIcon2 == null) {
            arrowIcon2 = loadImage("/Lv.img");
        }
        if (iconImages3 == null) {
            iconImages3 = new Image[3];
        }
        b = 0;
        while (b < iconImages3.length) {
            if (iconImages3[b] == null) {
                iconImages3[b] = loadImage(new StringBuffer("/MenuBack3_").append(b + 1).append(".img").toString());
            }
            ++b;
        }
        iconImages3[0].getWidth();
        iconImages3[0].getHeight();
        if (iconImages22 == null) {
            iconImages22 = new Image[3];
        }
        b = 0;
        while (b < iconImages22.length) {
            if (iconImages22[b] == null) {
                iconImages22[b] = loadImage(new StringBuffer("/MenuBack4_").append(b + 1).append(".img").toString());
            }
            ++b;
        }
        // Size fields are recomputed on every call from whatever images are held.
        menuBack4Width = (byte) iconImages22[0].getWidth();
        menuBack4Height = (byte) iconImages22[0].getHeight();
        if (buttonImages4 == null) {
            buttonImages4 = new Image[2];
        }
        b = 0;
        while (b < buttonImages4.length) {
            if (buttonImages4[b] == null) {
                buttonImages4[b] = loadImage(new StringBuffer("/Money_").append(b + 1).append(".img").toString());
            }
            ++b;
        }
        if (gaugeImageA == null) {
            gaugeImageA = loadImage("/ShortcutsBack.img");
        }
        colOffset = (byte) gaugeImageA.getWidth();
        gaugeImageA.getHeight();
        if (gaugeImageB == null) {
            gaugeImageB = loadImage("/kuaijie.img");
        }
        if (gemSlotImage == null) {
            gemSlotImage = loadImage("/MenuPropsItemback.img");
        }
        if (gaugeImageC == null) {
            gaugeImageC = loadImage("/PropsItemMoveBar.img");
        }
        if (gaugeImageD == null) {
            gaugeImageD = loadImage("/PropsItemMove_back.img");
        }
        if (hudImage == null) {
            hudImage = loadImage("/PropsTipBack.img");
        }
        tileWidth = (byte) hudImage.getWidth();
        tileHeight = (byte) hudImage.getHeight();
        if (hudImageA == null) {
            hudImageA = loadImage("/PropsMoneyBack.img");
        }
        hudImageA.getWidth();
        hudImageA.getHeight();
        if (hudImageB == null) {
            hudImageB = loadImage("/wqjiantou.img");
        }
        if (barImage3 == null) {
            barImage3 = loadImage("/sthName.img");
        }
        if (flameImage == null) {
            flameImage = loadImage("/imgwqjiangjistr1.img");
        }
        if (hudImageC == null) {
            hudImageC = loadImage("/wqjiangjistr.img");
        }
        if (hudImageF == null) {
            hudImageF = loadImage("/baifenbi.img");
        }
        if (emptySlotIcon == null) {
            emptySlotIcon = loadImage("/zhuagnbeiStr.img");
        }
        if (buttonImages3 == null) {
            buttonImages3 = new Image[2];
        }
        b = 0;
        while (b < buttonImages3.length) {
            if (buttonImages3[b] == null) {
                buttonImages3[b] = loadImage(new StringBuffer("/skillbackbox").append(b + 1).append(".img").toString());
            }
            ++b;
        }
        if (coinImage2 == null) {
            coinImage2 = loadImage("/BottomStr.img");
        }
        if (barImages == null) {
            barImages = new Image[4];
        }
        b = 0;
        while (b < barImages.length) {
            if (barImages[b] == null) {
                barImages[b] = loadImage(new StringBuffer("/HpbarBack_").append(b).append(".img").toString());
            }
            ++b;
        }
        barInset = (byte) barImages[0].getWidth();
        barHeight2 = (byte) barImages[0].getHeight();
        if (cursorImage == null) {
            cursorImage = loadImage("/selectSetKey.img");
        }
        if (effectImageC == null) {
            effectImageC = loadImage("/skill_Icon.img");
        }
        if (buttonImageA == null) {
            buttonImageA = loadImage("/centerBoxBack.img");
        }
        if (buttonImageB == null) {
            buttonImageB = loadImage("/midleBoxBack.img");
        }
        if (buttonImageC == null) {
            buttonImageC = loadImage("/tigerMoveBox1.img");
        }
        if (buttonImageD == null) {
            buttonImageD = loadImage("/downBar.img");
        }
        if (buttonImageE == null) {
            buttonImageE = loadImage("/goodsBox.img");
        }
    }

    private static void clearArray(Object[] array) {
        // A null array is ignored; otherwise every slot is nulled and the array itself is kept.
        if (array == null) {
            return;
        }
        byte i = 0;
        while (i < array.length) {
            array[i] = null;
            ++i;
        }
    }

    static void drawFrame(Graphics g, int x, int y, int w, int h) {
        g.setColor(9062694);
        g.fillRect(x + 4, y + 4, w - 8, h - 8);
        // Anchors 20, 24, 36 and 40 are top-left, top-right, bottom-left and bottom-right, so each
        // corner is pinned to its own corner of the rectangle. explosionFrames must already be
        // loaded by mode 70.
        g.drawImage(explosionFrames[0], x, y, 20);
        g.drawImage(explosionFrames[1], x + w, y, 24);
        g.drawImage(explosionFrames[3], x, y + h, 36);
        g.drawImage(explosionFrames[2], x + w, y + h, 40);
        g.setColor(9062694);
        // The edge strips run between the corners, so they are w less two corner widths long.
        g.fillRect(x + menuSmallBack2Width, y, w - (menuSmallBack2Width << 1), 1);
        g.fillRect(x, y + menuSmallBack2Height, 1, h - (menuSmallBack2Height << 1));
        g.fillRect(x + w - 2 + 1, y + menuSmallBack2Height, 1, h - (menuSmallBack2Height << 1));
        g.fillRect(x + menuSmallBack2Width, y + h - 2 + 1, w - (menuSmallBack2Width << 1), 1);
        g.setColor(9062694);
        g.fillRect(x + menuSmallBack2Width, y + 2 - 1, w - (menuSmallBack2Width << 1), 3);
        g.fillRect(x + 2 - 1, y + menuSmallBack2Height, 4, h - (menuSmallBack2Height << 1));
        g.setColor(9062694);
        g.fillRect(x + w - 2 - 2, y + menuSmallBack2Height, 3, h - (menuSmallBack2Height << 1));
        g.fillRect(x + menuSmallBack2Width, y + h - 2 - 2, w - (menuSmallBack2Width << 1), 3);
    }

    static void drawPanel(Graphics g, int x, int y, int w, int h, int type) {
        // A panel smaller than two corners in either direction is not drawn at all.
        if (w < menuBack4Width << 1 || h < menuBack4Height << 1) {
            return;
        }
        // One corner image is reused for all four corners, passed to drawImageClip with codes 2, 1
        // and 3 for the other corners.
        g.drawImage(iconImages22[type], x, y, 20);
        drawImageClip(iconImages22[type], 0, 0, menuBack4Width, menuBack4Height, 2, x + w, y, 24);
        drawImageClip(iconImages22[type], 0, 0, menuBack4Width, menuBack4Height, 1, x, y + h, 36);
        drawImageClip(iconImages22[type], 0, 0, menuBack4Width, menuBack4Height, 3, x + w, y + h, 40);
        // type also indexes iconImages22, which has three entries, so only 0 to 2 are valid; any
        // other type would fail on the corner images before reaching this point.
        if (type == 0) {
            g.setColor(13532729);
        } else if (type == 1) {
            g.setColor(10243336);
        } else if (type == 2) {
            g.setColor(4793353);
        }
        g.fillRect(x + menuBack4Width, y, w - (menuBack4Height << 1), menuBack4Height);
        g.fillRect(x, y + menuBack4Width, menuBack4Width, h - (menuBack4Height << 1));
        g.fillRect(x + w - menuBack4Width, y + menuBack4Width, menuBack4Width, h - (menuBack4Height << 1));
        g.fillRect(x + menuBack4Width, y + h - menuBack4Height, w - (menuBack4Height << 1), menuBack4Height);
        g.fillRect(x + menuBack4Width, y + menuBack4Height, w - (menuBack4Width << 1), h - (menuBack4Height << 1));
    }

    private static void drawBarEnds(Graphics g, int x, int y, int length, int side) {
        int capW = gaugeImageC.getWidth();
        int capH = gaugeImageC.getHeight();
        // Side 0 draws the track and its fill, side 1 draws only the end cap, and any other side
        // draws nothing.
        if (side == 0) {
            g.drawImage(gaugeImageD, x + 1, y + 6, 0);
            g.drawImage(gaugeImageD, x + 1, y + length - capH, 0);
            g.setColor(4858888);
            g.fillRect(x + 1, y + capH - 4, capW - 2, length - (capH << 1) + 9);
            return;
        }
        if (side == 1) {
            drawImageClip(gaugeImageC, 0, 0, capW, capH, 3, x + 1, y + length - capH, 20);
        }
    }

    private static void drawHealthBar(Graphics g, int x, int y, int trackHeight, int maxVal, int curVal, int reserve, int capH) {
        // The shift binds looser than the subtraction, so this halves (maxVal - reserve). With
        // maxVal 12 and reserve 0 the half is 6, and capH shrinks by 6. This runs before the
        // maxVal check below.
        if (maxVal - reserve >> 1 < 10) {
            capH -= maxVal - reserve >> 1;
        }
        // A zero or negative maxVal would divide by zero below.
        if (maxVal <= 0) {
            return;
        }
        int barRange = trackHeight - capH;
        // The length is scaled by 100 so integer division keeps two more digits. With trackHeight
        // 100, capH 20 and maxVal 40, barRange is 80 and filledLength is 200, so curVal 10 lands
        // 20 pixels down.
        int filledLength = barRange * 100 / maxVal;
        int filledY = y + curVal * filledLength / 100;
        // Rounding can fall short of the end. With barRange 80 and maxVal 30, filledLength is 266
        // and curVal 30 gives 79, so a full value is snapped to 80.
        if (curVal == maxVal) {
            filledY = y + barRange;
        }
        drawBarEnds(g, x, y, barRange + capH, 0);
        drawBarEnds(g, x - 1, filledY, capH, 1);
    }

    private static void drawInfoBar(Graphics g, byte infoType, int x, int y, int barWidth2) {
        byte barLength = 53;
        // The bar is always 53 pixels long, so an end image wider than 26 pixels draws nothing.
        if (barLength < buttonImages2[1].getWidth() << 1) {
            return;
        }
        g.drawImage(buttonImages2[1], x, y, 20);
        // The right end is anchored top-right at x + 53 so it ends flush with the bar.
        drawImageClip(buttonImages2[1], 0, 0, buttonImages2[1].getWidth(), buttonImages2[1].getHeight(), 2, x + barLength, y, 24);
        g.setColor(11933467);
        g.fillRect(x + buttonImages2[1].getWidth(), y, barLength - (buttonImages2[1].getWidth() << 1), buttonImages2[1].getHeight());
    }

    static void drawRepeatedBar(Graphics g, Image img, int x, int y, int width) {
        int imgW = img.getWidth();
        int imgH = img.getHeight();
        g.drawImage(img, x, y, 20);
        // The right end sits 10 pixels in from the far edge, and the middle loop stops 10 columns
        // short to meet it. With width 100 and imgW 8, the end is drawn at x + 82, and columns x +
        // 8 to x + 81 are filled.
        drawImageClip(img, 0, 0, imgW, imgH, 2, x + width - imgW - 10, y, 20);
        int baseX = x + imgW;
        int spanWidth = width - (imgW << 1);
        for (short i = 0; i < spanWidth - 10; i++) {
            // The middle is stretched by repeating the image's last column one pixel at a time.
            drawImageClip(img, imgW - 1, 0, 1, imgH, 0, baseX + i, y, 20);
        }
    }

    static void resetKeyState() {
        keysPressed = 0;
        keysHeld = 0;
        keysReleased = 0;
        pendingKey = 0;
        holdFrames = 0;
        keyBits = 0;
        keyMaskD = 0;
        // keyQueue must already hold six entries, matching the modulus used in enqueueKey.
        for (int i = 0; i < 6; i++) {
            keyQueue[i] = 0;
        }
        // Setting both heads equal empties the ring.
        queueHead2 = 0;
        queueHead = 0;
    }

    // Ring buffer of six key states; returns false when it is full.
    private static boolean enqueueKey(int keyMask) {
        // One slot is always left empty so a full ring can be told from an empty one; at most five
        // states wait at once. With queueHead 5 and queueHead2 0, the next index would be 0, so
        // the ring counts as full.
        if ((queueHead + 1) % 6 == queueHead2) {
            return false;
        }
        // queueHead is where the next state is written; queueHead2 is where reading starts, and
        // equal heads mean empty.
        keyQueue[queueHead] = keyMask;
        queueHead = (queueHead + 1) % 6;
        return true;
    }

    static boolean isKeyHeld(int mask) {
        boolean flag = true;
        if ((keysPressed & mask) != 0) {
            return flag;
        } else {
            return false;
        }
    }

    private static boolean isKeyQueued(int mask) {
        boolean flag = true;
        if ((keyMaskD & mask) != 0) {
            return flag;
        } else {
            return false;
        }
    }

    static boolean isKeyDown(int mask) {
        boolean flag = true;
        if ((keysHeld & mask) != 0) {
            return flag;
        } else {
            return false;
        }
    }

    protected final void keyPressed(int keyCode) {
        int mask = getKeyMask(keyCode);
        keyBits |= mask;
        // The whole combined mask is queued, not just this key, so each entry is the full key
        // state after the event. When the ring is full the state is dropped without notice.
        enqueueKey(keyBits);
    }

    protected final void keyReleased(int keyCode) {
        keyBits &= ~getKeyMask(keyCode);
        // Releasing queues the mask with this key's bits cleared, so a press and its release stay
        // two separate entries.
        enqueueKey(keyBits);
    }

    /**
     * These checks always return false, so callers treat each state as off.
     */
    static boolean isTouchEnabled() {
        return false;
    }

    static boolean isSoundOn() {
        return false;
    }

    static boolean isPaused() {
        return false;
    }

    static boolean isGameOver() {
        return false;
    }

    static boolean isLoading() {
        return false;
    }

    static boolean isMenuOpen() {
        return false;
    }

    static boolean isBattleOver() {
        return false;
    }

    static boolean isShopOpen() {
        return false;
    }

    static boolean isHelpOpen() {
        return false;
    }

    static boolean isExitPrompt() {
        return false;
    }

    /**
     * Touch input is ignored; pointerX and pointerY are not set here.
     */
    public final void pointerPressed(int x, int y) {
    }

    public final void pointerReleased(int x, int y) {
    }

    private static boolean isPointInRect(int px, int py, int rx, int ry, int rw, int rh) {
        // All four edges count as inside, so a box covers rw + 1 by rh + 1 pixels. With rx 10 and
        // rw 5, x from 10 to 15 hits.
        if (px >= rx && px <= rx + rw && py >= ry && py <= ry + rh) {
            return true;
        }
        return false;
    }

    private static boolean checkPointerHit() {
        // Only the first stored box is tested.
        if (isPointInRect(pointerX, pointerY, enemyBoxes[0][0], enemyBoxes[0][1], enemyBoxes[0][2], enemyBoxes[0][3])) {
            // After a hit the pointer is moved to (-3, -3), so the same point does not hit again
            // unless a box covers that spot.
            pointerY = -3;
            pointerX = -3;
            return true;
        }
        return false;
    }
}
