#!/usr/bin/env python3
"""Writes the placeholder resources the game reads into src/main/resources.

Art is blank (fully transparent) PNG; the .img files are PNGs under another extension. Data
files hold the smallest tables that parse and keep the game running. Glyph strings are single
all-zero glyphs: they carry no words. All numbers are big-endian, as java.io.DataInputStream
reads them. Files are overwritten; nothing else in the folder is touched.

    python3 tools/make_resources.py
"""
import os
import struct
import zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')


def write(name, data):
    path = os.path.join(OUT, name)
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, 'wb') as f:
        f.write(data)


def png(width, height):
    """A fully transparent RGBA PNG."""
    def chunk(kind, body):
        return struct.pack('>I', len(body)) + kind + body + struct.pack('>I', zlib.crc32(kind + body))
    rows = (b'\0' + bytes(width * 4)) * height
    return (b'\x89PNG\r\n\x1a\n'
            + chunk(b'IHDR', struct.pack('>IIBBBBB', width, height, 8, 6, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(rows, 9))
            + chunk(b'IEND', b''))


def pack(chunks):
    """Indexed pack read by Display.openResource: u16 count, count x u32 end offsets, data."""
    out = struct.pack('>H', len(chunks))
    end = 0
    for c in chunks:
        end += len(c)
        out += struct.pack('>I', end)
    return out + b''.join(chunks)


# --- Art -------------------------------------------------------------------------------------

# Every image the code loads by name (Display, Scene); "/<name>.img" unless it has an extension.
# /MonsetFace_N.img is left out: Scene.unlockedMonsterIds is empty, so none is loaded.
IMAGES = '''
    addicon AnyKeyStart auto_memory auto_top_tips baifenbi biaoxue blueArrow blueArrow2 boss_HP
    boss_HP_Back bottom BottomStr buyorsell centerBoxBack cloudArrow colorStar downBar g/gcksdk.png
    goodsBox grayStar heroname0 heroname1 heroname2 heroNameback HpbarBack_0 HpbarBack_1
    HpbarBack_2 HpbarBack_3 imgwqjiangjistr1 infobar_0 infobar_1 infobar_2 infobar_3 infobar_4
    Interface_back interfaceCloud isExitBack isOKNOimg isSound_1 isSound_2 isSound_3 jia kuaijie
    lan0 largeLogo Lianji_big Lianji_small loadingStr LRarrow Lv mainBox MainMenuBack MainMenuBack1
    MainMenuBack2 MainTitleStr maohao map_back_1 map_back_2 map_back_3 map_back_4 map_Front_1
    map_Front_2 map_Front_3 map_Front_4 mapBack mapPoint mapPointRed mapTitleName memory
    menu_select_back_0 menu_select_back_1 menu_select_back_2 menu_select_back_3 MenuBack3_1
    MenuBack3_2 MenuBack3_3 MenuBack4_1 MenuBack4_2 MenuBack4_3 menuBackUD MenuPropsItemback
    MenuSamllBack_1 MenuSamllBack_2 MenuSamllBack_3 MenuSmallBack1_1 MenuSmallBack1_2
    MenuSmallBack1_3 MenuSmallBack1_4 MenuSmallBack2_1 MenuSmallBack2_2 MenuSmallBack2_3
    MenuSmallBack2_4 MenuSmallBack3_1 MenuSmallBack3_2 MenuSmallBack3_3 MenuSmallBack3_4
    MenuSmallBack_1 MenuSmallBack_2 MenuSmallBack_3 MenuSmallBack_4 MenuStr_1 menuTopBack
    midleBoxBack Miss Money_1 Money_2 moneyBack Monset_Hp Monset_Hp_Back Msg_B_0 Msg_B_1 Msg_B_2
    MsgBack musicShakeIcon noUser Num_1 Num_2 Num_3 Num_4 Num_5 Num_6 Num_7 Num_8 Num_9 Num_10
    NumRms optionTipstr Play_Exp1 Play_Exp2 Play_Exp3 Play_HP1 Play_HP2 Play_HP3 Play_HPMPSTR
    Play_MP1 Play_MP2 PlayStatus_0_0 PlayStatus_0_1 PlayStatus_0_2 PlayStatus_0_3 PlayStatus_1_0
    PlayStatus_1_1 PlayStatus_1_2 PlayStatus_1_3 pointupdown probar PropsItemMove_back
    PropsItemMoveBar PropsMoneyBack PropsTipBack renwuItemBack renwuTitle saveArrow select_Box
    select_memory selectCloud selectSetKey Shadow shopTypeTitle ShortcutsBack skill_Icon
    skillbackbox1 skillbackbox2 SmallMemory_1 SmallMemory_2 SmallMemory_3 SmallMemory_4 sthName
    strBack system_menu systemStr2 systemStr3 systemStr_01 systemStr_02 systemStr_level
    task_zhuxian taskOKstr TaskOver_1 TaskOver_2 TaskOver_3 taskSystemName themeBarBack themeIcon
    themeName tigerMoveBox1 tigerMoveBox2 tigerMoveBox3 tip_back TipAngle TipBack TipBack_1
    TipBack_2 TipBack_3 TipBack_4 titleShop titleTiger UDarrow wqjiangjistr wqjiantou WuQiBack
    wuqibox wuqiName1_0 wuqiName1_1 wuqiName1_2 wuqiName2_0 wuqiName2_1 wuqiName2_2 wuqiName3_0
    wuqiName3_1 wuqiName3_2 zeroStrImg zhuagnbeiStr
    xiegang
'''.split()

# 16x16 unless listed. 16x16 also meets the byte casts (<= 127: tip_back, Play_MP1, Play_Exp2,
# Shadow, Monset_Hp, boss_HP, PropsTipBack, TipBack, MenuSmallBack_2, SmallMemory_1,
# MenuSmallBack2_1, MenuBack4_1, ShortcutsBack, HpbarBack_0), infobar_1 width <= 26, the tile
# divisors (PropsTipBack, TipBack >= 1), TipAngle <= TipBack, and Play_MP1 == Play_HP2 (PlayerStats
# cuts Play_HP2 by Play_MP1's size).
SIZES = {
    # Backgrounds drawn full screen.
    'MainMenuBack': (240, 320), 'MainMenuBack1': (240, 320), 'MainMenuBack2': (240, 320),
    # Strips cut by getWidth()/n or getHeight()/n.
    'MainTitleStr': (64, 64),       # 8 menu entries, one per height/8
    'g/gcksdk.png': (64, 48),       # 3 entries, height/3
    'LRarrow': (32, 16), 'pointupdown': (32, 16), 'BottomStr': (32, 16),  # width/2
    'UDarrow': (16, 32), 'isOKNOimg': (32, 32), 'isSound_3': (16, 32),    # height/2
    'musicShakeIcon': (16, 32), 'Play_HPMPSTR': (16, 32),
    'systemStr_02': (64, 48),       # height/3
    'systemStr_01': (64, 72),       # height/6
    'systemStr2': (70, 16),         # width/7 (Display.edgeImage)
    'systemStr3': (16, 32),         # height/2 (Display.borderImage)
    'sthName': (32, 48),            # height/3
    'mapTitleName': (64, 32),       # height/4, both sides byte-cast
    'biaoxue': (48, 16),            # width/3
    # Digit strips: ten cells '0'..'9', width/10 (drawNumber, drawPair, Scene.drawNumber).
    'Num_1': (80, 10), 'Num_2': (80, 10), 'Num_3': (80, 10), 'Num_4': (80, 10),
    'Num_5': (80, 10), 'Num_6': (80, 10), 'Num_7': (80, 10), 'Num_8': (80, 10),
    'Num_9': (80, 10), 'Num_10': (80, 10), 'NumRms': (80, 10),
    'Lianji_small': (80, 10), 'Lianji_big': (80, 10), 'Money_2': (80, 10),
    # Fixed source regions: at least as large as the largest region drawn from them.
    'zhuagnbeiStr': (24, 55),       # 12x11 cells at x 12, y row*11, rows 0..4
    'TaskOver_2': (64, 42),         # rows of 14 at y 0, 14, 28
    'skill_Icon': (20, 180),        # 18x18 cells at y id*18 (ids 0..8), 20x20 at y menuSelect*20
    'MenuStr_1': (42, 99),          # Display.menuStrCells cells (x + w <= 42), 11 high, y up to 88
    'wqjiangjistr': (48, 77),       # Display.wqJiangjiStrRects rectangles (x + w <= 48, y + h <= 77)
    'loadingStr': (50, 10),         # drawn width - loadingSteps[i], steps up to 15
    # Map tile strips: 16 tiles of 16 px side by side.
    'map_back_1': (256, 16), 'map_back_2': (256, 16), 'map_back_3': (256, 16),
    'map_back_4': (256, 16), 'map_Front_1': (256, 16), 'map_Front_2': (256, 16),
    'map_Front_3': (256, 16), 'map_Front_4': (256, 16),
}

for name in IMAGES:
    write(name if '.' in name else name + '.img', png(*SIZES.get(name, (16, 16))))

# Sprite sheets, one per a.bin frame set (Display.imagePaths: /gli_<set>.img; the name is chosen,
# no line names them).
for i in range(40):
    write('gli_%d.img' % i, png(16, 16))

# --- Glyph string tables (Display.loadFontData, loadLoadingFont) -------------------------------
# s16 string count; per string s8 glyph count, then 18 bytes per 12x12 glyph. The code indexes
# strings up to about 190; each placeholder string is one blank glyph (never zero glyphs:
# SpeechBubble cannot page an empty string).

glyphs = struct.pack('>h', 256) + (struct.pack('>b', 1) + bytes(18)) * 256
for name in ('menufont.bin', 'gamefont.bin', 'loadingfont.bin'):
    write(name, glyphs)

# --- /s.bin (Display.loadStrings): u16 count, count x UTF. Never displayed. ---------------------
# A cutscene key's sound value n runs story event int(strings[n]) (Display.runEvent): string 0 names
# event 0, string 1 event 1.

write('s.bin', struct.pack('>H', 2) + struct.pack('>H', 1) + b'0' + struct.pack('>H', 1) + b'1')

# --- /eventList.bin story events (GameEvent.loadEvents, Keys.events) -------------------------------
# No line names its file; the name follows /sceneList.bin. u16 count; per event: u16 (skipped),
# s8 type, s16 actorId, s8 n + n x 18-byte glyph rows, s8 width, s8 col, s16 target (-1 none).
# Event 0: a dialogue (type 0) in a centred bubble (width 0) over the cutscene's controller (sprite
# id 4), 40 blank glyphs: two pages of 39 and 1. Event 1: a stage change (type 1) to stage 1 (col),
# entry 0 (width 1): scene 1's next room, room 1.

write('eventList.bin', struct.pack('>H', 2)
      + struct.pack('>Hbhb', 0, 0, 4, 40) + bytes(18 * 40) + struct.pack('>bbh', 0, 0, -1)
      + struct.pack('>Hbhb', 0, 1, 4, 0) + struct.pack('>bbh', 1, 1, -1))

# --- /properties.bin (Display.loadProperties): u16 rows; per row u16 n, n x u16 -----------------

PROPERTIES = {
    8: [1, 1],          # initStage: mode 1 (first stage; mode 0 is the town), subState 0 (+1)
    9: [],              # hero sequences that call triggerPending (Actor): none
    10: [],             # sequences that count as heavy hits (Actor): none
    11: [],             # pairs walked by an empty loop (Actor): none
    12: [],             # hero {sequence, sound} pair (Actor): none
    13: [200, 200],     # base hp of unit slots 1 and 2 (PlayerStats.recomputeStats; 200 like slot 0)
    14: [1], 15: [1], 16: [1], 17: [1], 18: [1], 19: [1],  # training section lengths: one step each
    20: [10, 20, 30],   # unit 0 skill MP costs 1..3 (Actor)
    21: [10, 20, 30],   # unit 1: [0] is also a percent of max MP
    22: [10, 20, 30],   # unit 2: as unit 1
    23: [100, 200, 400, 800, 1600],  # upgrade costs by level 0..4 (first, second, third upgrade)
    24: [100, 200, 400, 800, 1600],
    25: [100, 200, 400, 800, 1600],
    32: [300],          # PlayerStats bonus base (divided by 300 and 10)
    43: [0],            # number of {sequence, loop index...} rows from row 44 (Actor.checkFlashFrame)
    44: [],             # first such row, unread while row 43 is 0
}
# Rows no code reads hold a single 0.
rows = [PROPERTIES.get(i, [0]) for i in range(45)]
write('properties.bin', struct.pack('>H', len(rows))
      + b''.join(struct.pack('>H%dH' % len(r), len(r), *r) for r in rows))

# --- /trainingList.bin (TrainingEntry.loadEntries) ---------------------------------------------
# u16 count; per entry u16 (skipped), s8 kind, s8 tier, s8 rank, s8 n, n x 18-byte glyph rows.
# One entry per training step (rows 14..19 sum to 6): kind 0 waits for input; rank 5 is key 5
# or fire.

write('trainingList.bin', struct.pack('>H', 6) + (struct.pack('>Hbbbb', 0, 0, 0, 5, 1) + bytes(18)) * 6)

# --- /a.bin frame sets (Display.loadResources, FrameSet.load) ----------------------------------
# u16 count; count x {s8 flag, s64 stage mask}; then per set u16 (skipped) + FrameSet record.
# Flag 0 = own record; mask -1 = the set's image is needed in every stage. Set i (an Actor kind,
# kinds run to 37; Camera uses 3, 5, 6, 29, 33, 36) draws with image i. Each set's frame 0 is 16x16
# (origin at the feet, body box only; empty hit and third boxes), speed entry 0 is still, and
# 128 sequences (Actor plays up to about 62; kind 33 plays the item index) play one frame for 4
# ticks.

SETS, SEQUENCES = 40, 128


# Frame 1 adds a hit box 24 px ahead (mirrored when facing left); the attack sequences play it:
# 13 (an enemy's attack, Actor.chooseAction) and 34..38 (the hero's combo). Speed entry 1 walks
# 2 px a tick forward (sequence 1, mirrored when facing left), entry 2 2 px a tick up (sequence 2;
# walking down negates it).
ATTACKS = (13, 34, 35, 36, 37, 38)


def frame_set(image):
    rec = struct.pack('>iH', image, 2)
    rec += struct.pack('>12b', -8, -16, 8, 0, 0, 0, 0, 0, 0, 0, 0, 0)   # body, hit, third box
    rec += struct.pack('>6h', 0, 0, 16, 16, -8, -16)                    # src x, y, w, h, off x, y
    rec += struct.pack('>12b', -8, -16, 8, 0, 0, -16, 24, 0, 0, 0, 0, 0)
    rec += struct.pack('>6h', 0, 0, 16, 16, -8, -16)
    rec += struct.pack('>B12h', 3, 0, 0, 0, 0, 512, 0, 0, 0, 0, -512, 0, 0)  # speed entries
    rec += struct.pack('>B', SEQUENCES)
    for q in range(SEQUENCES):
        rec += struct.pack('>bbH', q if q in (1, 2) else 0, 1, (q in ATTACKS) << 5 | 4)
    return rec


data = struct.pack('>H', SETS) + struct.pack('>bq', 0, -1) * SETS
for i in range(SETS):
    rec = frame_set(i)
    data += struct.pack('>H', len(rec)) + rec
write('a.bin', data)

# --- /c.bin placed sprites (Display.loadRankBuffer, initSpriteOffsets) --------------------------
# Indexed pack; entry: u16 sprite count, the sprites, s8 animation group count. There is one for
# each of the 64 stage indexes the a.bin masks can name. A sprite (Actor.init): u16 length after
# the first 6 bytes, s8 kind, s8 sequence, s32 flags (bit 0 flipX; the low 16 bits are also the
# id), s8 depth, s8 parameter bytes, s16 x, s16 y (pixels, at the feet), 4 x s16 bounds, then the
# s16 parameters. Entry 1 (stage 1's first room): an enemy of kind 1 (scene target 8), facing
# the hero; a door (kind 20) on the right whose params[5] names slot 2, a sign (kind 19) placed
# while the hero touches it. Entry 2 is below. Stage 1's rooms 1 and 3 (entries 1 and 3) are
# joined by doors: a door in the left half of a room leads to the next room of the scene's list,
# one in the right half to the previous one (Actor kind 20). Room 1 has a second door at its lower
# left (slots 3, 4), room 3 one at its lower right (slots 0, 1). Every other entry is empty.

def sprite(kind, x, y, flags=0, params=()):
    return struct.pack('>HbbIbbhh4h%dh' % len(params), 16 + 2 * len(params), kind, 0, flags, 0,
                       2 * len(params), x, y, x - 8, y - 16, x + 8, y, *params)


room = [sprite(1, 120, 20, 1), sprite(20, 220, 16, 0, (0, 0, 0, 0, 0, 2)), sprite(19, 220, 0)]
room += [sprite(20, 40, 300, 0, (0, 0, 0, 0, 0, 4)), sprite(19, 40, 284)]
room2 = [sprite(20, 220, 300, 0, (0, 0, 0, 0, 0, 1)), sprite(19, 220, 284)]
stage1 = struct.pack('>H', len(room)) + b''.join(room) + b'\0'
# Entry 2 (stage 1's second room, scene 1's first): a room-clear trigger (kind 37, 0 kills) that
# opens slot 1 at once, as the room holds no enemy; slot 1 is a cutscene controller (kind 17,
# sprite id 4) in the right half, the exits a first room opens. Its one animation group (id 4)
# has a track for itself (id 4): keys at frames 0, 10 (sound 0: event 0, the dialogue) and 20
# (sound 1: event 1, the stage change). A key: u8 frame, u8 sequence, s16 sound, s16 x, s16 y,
# u8 flags.
story = [sprite(37, 40, 40, 0, (0, 1, -1, -1, -1)), sprite(17, 180, 100, 4)]
keys = b''.join(struct.pack('>BBhhhB', f, 0, n, 180, 100, 0) for f, n in ((0, -1), (10, 0), (20, 1)))
story_room = (struct.pack('>H', len(story)) + b''.join(story)
              + struct.pack('>bhbhb', 1, 4, 1, 4, 3) + keys)
stage1b = struct.pack('>H', len(room2)) + b''.join(room2) + b'\0'
write('c.bin', pack([struct.pack('>Hb', 0, 0), stage1, story_room, stage1b] + [struct.pack('>Hb', 0, 0)] * 60))

# --- /p<stage>.bin maps (Display.loadMaps) -----------------------------------------------------
# Indexed pack, one chunk per sub-stage: 1 skipped byte, then 3 layers of {u16 width, u16 height,
# 2 skipped bytes, width x height tile bytes}. One sub-stage of 15 x 20 tiles (one 240 x 320
# screen), all tile 0, for stages 0..13; stage 1 has three (rooms 1 and 3, and room 2, scene 1's
# story room). Layer 2 is the collision layer: a negative byte is passable, so it is all -1 (open
# ground).

layer = struct.pack('>HHH', 15, 20, 0) + bytes(15 * 20)
room_map = b'\0' + layer * 2 + struct.pack('>HHH', 15, 20, 0) + b'\xff' * 300
for stage in range(14):
    write('p%d.bin' % stage, pack([room_map] * (3 if stage == 1 else 1)))

# --- /sceneList.bin scene table (Scene.loadScenes) ---------------------------------------------
# No line names its file; the name follows /trainingList.bin and /itemList.bin. u16 count; per
# record: u16 (skipped), s16 sceneId, glyph string name, glyph string ticker, s8 sceneType,
# s8 showLevelCount, s8 (skipped), s16 enemyLevelBase, s32 (skipped), s8 stage (stageNumber),
# s16 parent scene id (-1 none), 4 x s16 target pairs, s32 coinReward, UTF drop ids,
# UTF sub-stage list (1-based), s32 rewardExp, 2 x s8 default level, 2 x s8 extra level
# (-1 none), s8 area. Twelve scenes (the code reads scenes 0, 1 and 10): kill one actor of target
# 8 (kind 1, Scene.targetKinds) in stage 1, sub-stage 1, area 0; scene 0, the first stage of a new
# game, lists sub-stages 1 and 3 (two rooms joined by doors). The default level, where the results
# screen leads (Scene.selectCursor), is the town: stage 0, sub-stage 1. Then the other areas'
# scenes, the same but for their area, in area order (Display.categoryStart): one each in areas 1
# to 3. Each scene pays 500 money
# (coinReward) and names the scene before it as its parent, which locks it until that one is
# cleared (Scene.refreshStates).

def scene(sid):
    rec = struct.pack('>Hh', 0, sid) + (struct.pack('>b', 1) + bytes(18)) * 2
    rec += struct.pack('>bbbhib', 0, 0, 0, -1, 0, 1) + struct.pack('>h4h', sid - 1, 8, 1, -1, -1)
    # Scene 1 (after the chapter text) starts in the story room, sub-stage 2, whose dialogue ends
    # in a stage change to room 1, where the results of the kill bring the first ally. Its list
    # has two rooms, so the room-clear trigger opens the controller (a one-room scene opens no exit).
    levels = b'2,1' if sid == 1 else b'1,3' if sid == 0 else b'1'
    rec += struct.pack('>i', 500) + struct.pack('>H', 0) + struct.pack('>H', len(levels)) + levels
    return rec + struct.pack('>ibbbbb', 0, 0, 1, -1, 0, 0)


# A record's last byte is its area.
areas = [0] * 12 + [1, 2, 3]
write('sceneList.bin', struct.pack('>H', len(areas))
      + b''.join(scene(i)[:-1] + struct.pack('>b', a) for i, a in enumerate(areas)))

# --- music (Display.updateMusic, trackNames) -----------------------------------------------------
# Standard MIDI Files, format 0, one track and no notes: a tempo event, then the end of the track
# one bar (384 ticks, 2 s) later, so each loops as silence.

midi = b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96)
track = b'\x00\xff\x51\x03\x07\xa1\x20' + b'\x83\x00\xff\x2f\x00'
midi += b'MTrk' + struct.pack('>I', len(track)) + track
for name in ('op', 'game_menu', 'g', 'm', 'lv1', 'lv2', 'lv3', 'lv4'):
    write(name + '.mid', midi)

# --- /itemList.bin item catalogue (Drop) -------------------------------------------------------
# u16 totalWeight; u8 tiers, per tier u8 n + n x s8; 9 glyph strings; u16 items; per item s16 id,
# s8 type, s8 subtype, s8 index, s16 minLevel, s16 maxLevel, s16 chance, s32 price, 9 x s16 stats,
# glyph string name, glyph string description. The weapon (id 1, type 6, equipment slot 0) first,
# then ids 0 and 2-18, which the shop's and the lottery wheel's lists name, and 21 and 22, which
# the allies who join apply (Scene.triggerScene), with no stats: usable items (type 0)
# at 100 unless listed here: 2 an HP potion, 3 an MP potion, 4 and 11 revive items (type 2), 10 a
# potion (hp 50, mp 20), 12 a material (type 5), 13 an armour (type 7, equipment slot 1). Every
# enemy drops the weapon and the HP potion: chance 101 beats every roll out of 101, and each
# tier's weight (tier 0 potions, tier 1 gear) drops one item; the others are never dropped.

g = struct.pack('>b', 1) + bytes(18)
# id: (type, hp, mp, strength, minLevel, maxLevel, price)
special = {1: (6, 0, 0, 5, 0, 999, 10), 2: (0, 50, 0, 0, 0, 999, 100), 3: (0, 0, 50, 0, -1, -1, 100),
           4: (2, 0, 0, 0, -1, -1, 100), 10: (0, 50, 20, 0, -1, -1, 100),
           11: (2, 0, 0, 0, -1, -1, 100), 12: (5, 0, 0, 0, -1, -1, 100), 13: (7, 0, 0, 0, -1, -1, 100)}
ids = [1] + [i for i in range(19) if i != 1] + [21, 22]
item = b''
for iid in ids:
    t, hp, mp, st, lo, hi, price = special.get(iid, (0, 0, 0, 0, -1, -1, 100))
    item += struct.pack('>hbbbhhhi9h', iid, t, 0, 0, lo, hi, 101 if lo >= 0 else 0, price, hp, mp, st,
                        0, 0, 0, 0, 0, 0) + g + g
write('itemList.bin', struct.pack('>HBBbBb', 100, 2, 1, 101, 1, 101) + g * 9
      + struct.pack('>H', len(ids)) + item)

# --- /levelList.bin level-up table (PlayerStats.loadTable, StatBonus) ----------------------------
# No line names its file; the name follows /itemList.bin. u16 count; per level 0..99: u16
# (skipped), 3 x (s16 item id, s16 amount). Each level up needs 3 of material 12 (the other pairs
# ask 0 of it: every id must be in the catalogue).
write('levelList.bin', struct.pack('>H', 100) + struct.pack('>H6h', 0, 12, 3, 12, 0, 12, 0) * 100)
