#!/usr/bin/env python3
"""Writes the game's data files (placeholders) to src/main/assets/scr800/.

Run from anywhere: python3 tools/gen_assets.py [output-dir]
Standard library only; the output is the same on every run. The comments at each part give the
layout of its files and the game code that reads them. Every picture is a plain solid shape
(frames of solid rectangles, words drawn with a 5x7 pixel font), every sound a plain tone.

Everything is little-endian. A pack ("/1", "/7", ...) is:
  u16 entryCount, u16 segmentCount (1), u16 firstEntry of each segment (0),
  u32 offset * (entryCount + 1)   -- absolute file offsets; entry i spans offset[i]..offset[i+1]
  entries: one flag byte (below 127 = stored, the value is the entry's "type"; 127 and up =
  LZMA, never used here) followed by the entry's bytes.
"""
import math
import os
import struct
import sys

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
OUT = sys.argv[1] if len(sys.argv) > 1 else os.path.join(ROOT, "src", "main", "assets", "scr800")


def u8(v):
    return struct.pack("<B", v & 0xFF)


def s16(v):
    return struct.pack("<h", v) if -32768 <= v < 32768 else struct.pack("<H", v & 0xFFFF)


def u16(v):
    return struct.pack("<H", v & 0xFFFF)


def s32(v):
    return struct.pack("<i", v)


# ---------------------------------------------------------------- packs

def pack(entries):
    """entries: list of bytes, or (type, bytes) for an entry whose flag byte is type."""
    n = len(entries)
    head = u16(n) + u16(1) + u16(0)
    base = len(head) + 4 * (n + 1)
    body = b""
    offsets = []
    for e in entries:
        kind, data = (e if isinstance(e, tuple) else (0, e))
        assert 0 <= kind < 127
        offsets.append(base + len(body))
        body += u8(kind) + data
    offsets.append(base + len(body))
    return head + b"".join(struct.pack("<I", o) for o in offsets) + body


def write(name, data):
    path = os.path.join(OUT, name)
    with open(path, "wb") as f:
        f.write(data)
    return len(data)


# ---------------------------------------------------------------- serialized arrays (readObjectTree)

def tree_ints(values):
    """int[] with 16-bit elements: header (size 1 << 4 | kind 2 | 8 for a 2-byte count)."""
    return u8(0x1A) + u16(len(values)) + b"".join(s16(v) for v in values)


# ---------------------------------------------------------------- records (loadLevelData / loadScriptData)

def record(kind, ident, x, y, params=()):
    """type, id, x, y, count, then count params; all signed 16-bit."""
    return b"".join(s16(v) for v in [kind, ident, x, y, len(params)] + list(params))


# ---------------------------------------------------------------- sounds (/3)

SOUND_COUNT = 56          # Animator.initSoundSlots(56); boot steps 7..61 load sounds 1..55
SOUND_TYPE_WAV = 0        # flag byte of a sound entry = its format id (Game.counterValue; Animator.getPlayerType: 1 = MIDI, else WAV)
MUSIC_IDS = {0, 1, 2, 26, 28, 53, 54}   # played on channel 0 / looped in menus and levels
RATE = 8000


def wav(freq, seconds, volume=0.35):
    n = int(RATE * seconds)
    fade = int(RATE * 0.01)
    samples = bytearray(n)
    for i in range(n):
        env = min(1.0, i / fade, (n - 1 - i) / fade) if fade else 1.0
        # square wave: the plainest tone, 8-bit unsigned
        v = volume * env * (1 if math.sin(2 * math.pi * freq * i / RATE) >= 0 else -1)
        samples[i] = int(128 + 127 * v) & 0xFF
    fmt = struct.pack("<HHIIHH", 1, 1, RATE, RATE, 1, 8)
    data = bytes(samples)
    return (b"RIFF" + struct.pack("<I", 36 + len(data)) + b"WAVE" + b"fmt " + struct.pack("<I", 16) + fmt
            + b"data" + struct.pack("<I", len(data)) + data)


def music(base, seconds):
    """a few notes of a plain arpeggio"""
    notes = [1.0, 1.25, 1.5, 2.0]
    parts = [wav(base * notes[i % 4], seconds / 8) for i in range(8)]
    data = b"".join(p[44:] for p in parts)
    return parts[0][:4] + struct.pack("<I", 36 + len(data)) + parts[0][8:40] + struct.pack("<I", len(data)) + data


def sounds():
    entries = []
    for i in range(SOUND_COUNT):
        if i in MUSIC_IDS:
            entries.append((SOUND_TYPE_WAV, music(220 + 20 * (i % 7), 3.0)))
        else:
            entries.append((SOUND_TYPE_WAV, wav(300 + 25 * i, 0.1)))
    return pack(entries)


# ---------------------------------------------------------------- text (/EN, /DE, /FR) and /0

# Text id = block << 10 | index. Block 0 (pack entry 0) holds every text the menus, dialogs, HUD and
# results show; pack entries 1..9 hold one small block per level (record index = level + 1).
TEXT_COUNT = 370
TEXT_EN = {
    5: "Well done!", 6: "Try again!", 8: "Hit!", 14: "Sound", 15: "Sound: on", 16: "Sound: music", 17: "Sound: effects", 18: "Sound: off", 24: "Reset progress",
    27: "Touch the screen to continue", 28: "Exit the game?", 31: "Touch here",
    40: "Main menu", 41: "Play", 42: "Continue", 43: "New game", 44: "Options", 45: "Help",
    46: "Shop", 47: "About", 48: "Select stage", 49: "Exit", 50: "Music", 51: "More games",
    52: "Extras", 57: "Reset all progress?", 58: "Progress reset",
    59: "Start a new game? Your progress is lost.", 61: "Resume", 62: "Restart checkpoint",
    63: "Back to the main menu?", 64: "Select sub-level", 65: "Restart from the checkpoint?",
    66: "Version %s0 - %s1", 67: "Rank D", 68: "Rank C", 69: "Rank B", 70: "Rank A", 71: "Rank S",
    80: "Thug", 81: "Brawler", 82: "Boxer", 83: "Knife man", 84: "Bruiser", 85: "Ninja", 86: "Biker",
    87: "Chief", 88: "Guard", 89: "Sniper", 90: "Heavy",
    142: "Combo", 143: "Go!", 144: "Level", 145: "Boss",
    146: "Good", 147: "Great", 148: "Super", 149: "Perfect", 150: "Amazing", 151: "Bonus",
    152: "Time bonus", 153: "Gold bonus", 154: "Combo bonus", 155: "Stage",
    156: "1", 157: "2", 158: "3", 159: "4", 160: "5", 161: "6", 162: "7", 163: "8", 164: "9",
    165: "10", 166: "Max",
    167: "Power", 168: "Health", 169: "Speed", 170: "Armour", 171: "Combo", 172: "Magic",
    173: "Weapon", 174: "Special", 175: "Luck",
    178: "Buy this upgrade?", 179: "Not enough gold",
    180: "Hits harder", 181: "More health", 182: "Moves faster", 183: "Takes less damage",
    184: "Longer combos", 185: "Stronger magic", 186: "A better weapon", 187: "A stronger special move",
    188: "More gold from enemies",
    216: "Time up!", 217: "Hurry up!", 219: "New record!",
    244: "Locked", 254: "Part 1", 255: "Part 2", 256: "Part 3",
    245: "Stage 1", 246: "Stage 2", 247: "Stage 3", 248: "Stage 4", 249: "Stage 5", 250: "Stage 6",
    251: "Stage 7", 252: "Stage 8", 253: "Stage 9",
    293: "Locked: clear the stages before", 294: "Locked: clear the stages before",
    295: "Locked: clear the stages before", 301: "Start",
    312: "Stage clear", 314: "Loading", 321: "Language",
    340: "Main menu", 341: "Options", 342: "Shop", 343: "Select stage", 344: "Language",
    345: "Pause", 346: "Help", 347: "About", 348: "Yes", 349: "No", 350: "Gold", 351: "Locked",
    352: "Buy", 353: "Level", 354: "Next", 355: "Cost", 356: "Back", 357: "OK",
    358: "Move with the pad on the left. Attack with the button on the right. Clear each stage to earn gold, and spend it in the shop.",
    359: "Placeholder data: every picture is a plain shape and every sound a plain tone.",
    360: "English", 361: "Deutsch", 362: "Francais",
    363: "Time", 364: "Enemies", 365: "Best combo", 366: "Items", 367: "Score", 368: "Bonus", 369: "Gold",
}
TEXT_DE = {
    14: "Ton", 15: "Ton: an", 16: "Ton: Musik", 17: "Ton: Effekte", 18: "Ton: aus", 24: "Fortschritt loeschen", 27: "Zum Fortfahren tippen", 28: "Spiel beenden?",
    40: "Hauptmenue", 41: "Spielen", 42: "Weiter", 43: "Neues Spiel", 44: "Optionen", 45: "Hilfe",
    46: "Laden", 47: "Info", 48: "Level waehlen", 49: "Beenden", 50: "Musik",
    57: "Gesamten Fortschritt loeschen?", 58: "Fortschritt geloescht",
    59: "Neues Spiel? Der Fortschritt geht verloren.", 61: "Weiter", 62: "Checkpoint neu",
    63: "Zurueck zum Hauptmenue?", 64: "Teillevel waehlen", 65: "Ab Checkpoint neu starten?",
    144: "Level", 178: "Verbesserung kaufen?", 179: "Nicht genug Gold", 301: "Start", 312: "Level geschafft",
    314: "Laden", 321: "Sprache",
    340: "Hauptmenue", 341: "Optionen", 342: "Laden", 343: "Level waehlen", 344: "Sprache",
    345: "Pause", 346: "Hilfe", 347: "Info", 348: "Ja", 349: "Nein", 350: "Gold", 351: "Gesperrt",
    352: "Kaufen", 353: "Stufe", 354: "Naechste", 355: "Preis", 356: "Zurueck", 357: "OK",
    363: "Zeit", 364: "Gegner", 365: "Beste Combo", 366: "Gegenstaende", 367: "Punkte", 369: "Gold",
}
TEXT_FR = {
    14: "Son", 15: "Son: oui", 16: "Son: musique", 17: "Son: effets", 18: "Son: non", 24: "Effacer la progression", 27: "Touchez pour continuer", 28: "Quitter le jeu ?",
    40: "Menu principal", 41: "Jouer", 42: "Continuer", 43: "Nouvelle partie", 44: "Options",
    45: "Aide", 46: "Boutique", 47: "A propos", 48: "Choix du niveau", 49: "Quitter", 50: "Musique",
    57: "Effacer toute la progression ?", 58: "Progression effacee",
    59: "Nouvelle partie ? La progression est perdue.", 61: "Reprendre", 62: "Reprendre au point",
    63: "Retour au menu ?", 64: "Choix du sous-niveau", 65: "Reprendre au point de controle ?",
    144: "Niveau", 178: "Acheter ?", 179: "Pas assez d'or", 301: "Jouer", 312: "Niveau termine",
    314: "Chargement", 321: "Langue",
    340: "Menu principal", 341: "Options", 342: "Boutique", 343: "Choix du niveau", 344: "Langue",
    345: "Pause", 346: "Aide", 347: "A propos", 348: "Oui", 349: "Non", 350: "Or", 351: "Bloque",
    352: "Acheter", 353: "Niveau", 354: "Suivant", 355: "Prix", 356: "Retour", 357: "OK",
    363: "Temps", 364: "Ennemis", 365: "Meilleur combo", 366: "Objets", 367: "Score", 369: "Or",
}
# languages the language list offers: index = saveBuffer[0] = Game.getLanguageCode order
LANGUAGES = [("EN", "en", TEXT_EN), ("DE", "de", TEXT_DE), ("FR", "fr", TEXT_FR)]
LANGUAGE_NAME_IDS = [360, 361, 362]
LEVEL_COUNT = 9


def text_block(slot, strings):
    """loadTextBlock: u8 slot, s32 count, s32 end offset of each string, UTF-8 bytes."""
    blobs = [s.encode("utf-8") for s in strings]
    ends, pos = [], 0
    for b in blobs:
        pos += len(b)
        ends.append(pos)
    return u8(slot) + s32(len(blobs)) + b"".join(s32(e) for e in ends) + b"".join(blobs)


def text_pack(own):
    common = []
    for i in range(TEXT_COUNT):
        common.append(own.get(i) or TEXT_EN.get(i) or ("Text %d" % i))
    entries = [text_block(0, common)]
    stage = own.get(144) or TEXT_EN[144]
    for level in range(LEVEL_COUNT):
        entries.append(text_block(level + 1, ["%s %d" % (stage, level + 1)]))
    return pack(entries)


def system_strings():
    """/0 (loadResources): u8 count, then u8 size + UTF-8 bytes each: the language names."""
    names = [TEXT_EN[i] for i in LANGUAGE_NAME_IDS]
    return u8(len(names)) + b"".join(u8(len(n)) + n.encode("utf-8") for n in names)


# ---------------------------------------------------------------- sprites (/work/notes/SPRITE-FORMAT.md)

BLOCK = 32  # solid blocks of the image; bigger rectangles are laid from several blocks


class SpriteBuilder:
    """One palette (unless fonts), an image of solid BLOCK x BLOCK squares (one per colour), frames
    that are solid rectangles laid from those blocks, one-frame animations."""

    def __init__(self, colours, palettes=None, block=32):
        self.block = block
        self.colours = list(colours)                  # ARGB per colour index 1..n
        self.palettes = palettes                      # optional list of colour lists
        self.frames = []                              # (placements, boxes)
        self.anims = []                               # list of frame lists
        self.image = None                             # (w, h, pixel bytes) overrides blocks
        self.modules = None
        self.font = None
        self.glyph_scale = 0                          # > 0: a glyph atlas follows the blocks
        self.wholes = []                              # (colour, w, h): one module each, below the glyphs

    def with_glyphs(self, scale=2):
        """adds white letters with a black shadow (two more colours) below the blocks"""
        self.glyph_scale = scale
        self.colours = self.colours + [argb(COLOURS["white"]), argb(COLOURS["black"])]
        return self

    def text_width(self, text):
        s = self.glyph_scale
        return len(text) * 6 * s - s

    def rect_text_frame(self, colour, x, y, w, h, text, boxes=None, whole=False):
        """a solid rectangle with a word centred on it"""
        f = self.rect_frame(colour, x, y, w, h, boxes, whole)
        s = self.glyph_scale
        tx = x + (w - self.text_width(text)) // 2
        ty = y + (h - 7 * s) // 2
        for i, ch in enumerate(text.upper()):
            if ch in GLYPHS:
                self.frames[f][0].append((("glyph", ch), tx + i * 6 * s, ty))
        return f

    def rect_frame(self, colour, x, y, w, h, boxes=None, whole=False):
        """colour: 1-based index; x, y: top-left relative to the frame origin. whole: one module of w x h
        (glyph sprites only; Game sizes a touch zone by a frame's first module)"""
        if whole:
            if (colour, w, h) not in self.wholes:
                self.wholes.append((colour, w, h))
            self.frames.append(([(("whole", self.wholes.index((colour, w, h))), x, y)], boxes or [(x, y, w, h)]))
            return len(self.frames) - 1
        B = self.block
        mw, mh = min(w, B), min(h, B)
        m = colour - 1 if (mw, mh) == (B, B) else ("cut", colour - 1, mw, mh)
        xs = list(range(0, w - mw + 1, mw))
        if xs[-1] + mw < w:
            xs.append(w - mw)
        ys = list(range(0, h - mh + 1, mh))
        if ys[-1] + mh < h:
            ys.append(h - mh)
        places = [(m, x + xx, y + yy) for yy in ys for xx in xs]
        self.frames.append((places, boxes if boxes is not None else [(x, y, w, h)]))
        return len(self.frames) - 1

    def anim(self, frames):
        """an animation of the given frame(s), 2 ticks each"""
        self.anims.append(list(frames) if isinstance(frames, (list, tuple)) else [frames])
        return len(self.anims) - 1

    def build(self):
        BLOCK = self.block
        n = len(self.colours)
        modules = []
        cut = {}
        if self.modules is None:
            for c in range(n - 2 if self.glyph_scale else n):
                modules.append((c * BLOCK, 0, BLOCK, BLOCK))
        else:
            modules = list(self.modules)
        frames_out = b""
        glyph_base = len(modules)
        chars = sorted(GLYPHS)
        if self.glyph_scale:
            gs = self.glyph_scale
            gw, gh = 5 * gs + 1, 7 * gs + 1
            per_row = max(16, (BLOCK * (n - 2)) // gw)
            for k, ch in enumerate(chars):
                modules.append(((k % per_row) * gw, BLOCK + (k // per_row) * gh, gw, gh))
            whole_base = len(modules)
            wy = BLOCK + ((len(chars) + per_row - 1) // per_row) * gh
            for c, ww, hh in self.wholes:
                modules.append((0, wy, ww, hh))
                wy += hh
        for places, boxes in self.frames:
            parts = []
            for m, x, y in places:
                if isinstance(m, tuple) and m[0] == "glyph":
                    m = glyph_base + chars.index(m[1])
                elif isinstance(m, tuple) and m[0] == "whole":
                    m = whole_base + m[1]
                elif isinstance(m, tuple):
                    key = m
                    if key not in cut:
                        cut[key] = len(modules)
                        modules.append((m[1] * BLOCK, 0, m[2], m[3]))
                    m = cut[key]
                parts.append(u16(m) + s16(x) + s16(y) + u8(0))
            assert len(parts) < 256, len(parts)
            frames_out += u8(len(parts)) + b"".join(parts)
            frames_out += u8(len(boxes)) + b"".join(s16(a) + s16(b) + s16(c) + s16(d) for a, b, c, d in boxes)
        if self.image is None and self.glyph_scale:
            gs = self.glyph_scale
            gw, gh = 5 * gs + 1, 7 * gs + 1
            nb = n - 2
            per_row = max(16, (BLOCK * nb) // gw)
            w = max([BLOCK * nb, 16 * gw] + [ww for _, ww, _ in self.wholes])
            h = BLOCK + ((len(chars) + per_row - 1) // per_row) * gh
            wy = h
            h += sum(hh for _, _, hh in self.wholes)
            px = bytearray(w * h)
            for c, ww, hh in self.wholes:
                for yy in range(wy, wy + hh):
                    px[yy * w: yy * w + ww] = bytes([c]) * ww
                wy += hh
            for yy in range(BLOCK):
                for c in range(nb):
                    px[yy * w + c * BLOCK: yy * w + (c + 1) * BLOCK] = bytes([c + 1]) * BLOCK
            white, black = nb + 1, nb + 2
            for k, ch in enumerate(chars):
                ox, oy = (k % per_row) * gw, BLOCK + (k // per_row) * gh
                bits = glyph_rows(ch)
                for layer, d in ((black, 1), (white, 0)):
                    for r in range(7):
                        for c in range(5):
                            if bits[r] >> (4 - c) & 1:
                                for yy in range(gs):
                                    for xx in range(gs):
                                        px[(oy + r * gs + yy + d) * w + ox + c * gs + xx + d] = layer
            pixels = bytes(px)
        elif self.image is None:
            w, h = BLOCK * n, BLOCK
            row = b"".join(bytes([c + 1]) * BLOCK for c in range(n))
            pixels = row * BLOCK
        else:
            w, h, pixels = self.image
        pals = self.palettes or [self.colours]
        ccount = len(pals[0]) + 1
        out = u16(w) + u16(h) + u8(len(pals)) + u16(ccount)
        for p in pals:
            out += struct.pack("<I", 0) + b"".join(struct.pack("<I", c) for c in p)
        out += pixels
        out += u16(len(modules)) + b"".join(s16(a) + s16(b) + s16(c) + s16(d) for a, b, c, d in modules)
        out += u16(len(self.frames)) + frames_out
        out += u16(len(self.anims))
        for fr in self.anims:
            out += u16(len(fr)) + b"".join(u16(f) + u8(2) + s16(0) + s16(0) + u8(0) for f in fr)
        if self.font is None:
            out += u8(0) + u8(0) + u8(0) + u8(0) + u16(0)
        else:
            lh, ls, cs, sw, chars = self.font
            out += u8(lh) + struct.pack("<b", ls) + struct.pack("<b", cs) + u8(sw) + u16(len(chars))
            out += b"".join(u16(ord(ch)) + u16(fr) for ch, fr in chars)
        return out


def argb(rgb):
    return 0xFF000000 | rgb


# distinct plain colours
COLOURS = {
    "navy": 0x1F3A93, "orange": 0xF39C12, "grey": 0x7F8C8D, "red": 0xC0392B, "green": 0x27AE60,
    "blue": 0x2980B9, "yellow": 0xF1C40F, "purple": 0x8E44AD, "teal": 0x16A085, "pink": 0xE84393,
    "brown": 0x8B5A2B, "white": 0xFFFFFF, "black": 0x000000, "sky": 0x87CEEB, "dark": 0x2C3E50,
    "lime": 0xA3CB38, "cyan": 0x00BCD4, "maroon": 0x6D214F,
}
CYCLE = ["red", "green", "blue", "yellow", "purple", "teal", "pink", "orange", "cyan", "lime"]


REACH = 100


def generic_sprite(count, w, h, origin, colours, boxes=1, specials=None):
    """count frames and count animations (animation k shows frame k); frame k is a w x h rectangle in
    colour k % len(colours). origin: 'centre', 'feet' or 'topleft'. specials: {frame: (colour, x, y, w, h)}"""
    sb = SpriteBuilder([argb(COLOURS[c]) for c in colours])
    ox, oy = {"centre": (-w // 2, -h // 2), "feet": (-w // 2, -h), "topleft": (0, 0)}[origin]
    for k in range(count):
        if specials and k in specials:
            c, x, y, ww, hh = specials[k]
            sb.rect_frame(c, x, y, ww, hh)
            continue
        bx = [(ox, oy, w, h)]
        if boxes == 3:
            # box 0 body, box 1 and 2 attack reach in front: REACH px from the front edge, so a
            # fighter stopping 100 px before its target (Actor.getFrontX) reaches it
            bx = [(ox, oy, w, h), (ox + w, oy, REACH, h // 2), (ox + w, oy, REACH, h // 2)]
        sb.rect_frame(1 + k % len(colours), ox, oy, w, h, bx)
    for k in range(count):
        # characters: two animation frames, since a fighter's blow lands only on an animation frame
        # other than 0 (Actor's lastHitFrame stays 0)
        sb.anim([k, k] if boxes == 3 else k)
    return sb.build()


# ---------------------------------------------------------------- fonts

GLYPHS = {
    "A": "0E11111F111111", "B": "1E11111E11111E", "C": "0E11101010110E", "D": "1C121111111 21C",
    "E": "1F10101E10101F", "F": "1F10101E101010", "G": "0E111017111 10F", "H": "1111111F111111",
    "I": "0E04040404040E", "J": "0702020202120C", "K": "11121418141211", "L": "1010101010101F",
    "M": "111B1515111111", "N": "11111915131111", "O": "0E11111111110E", "P": "1E11111E101010",
    "Q": "0E11111115120D", "R": "1E11111E141211", "S": "0F10100E01011E", "T": "1F040404040404",
    "U": "1111111111110E", "V": "1111111111 0A04", "W": "11111115151 50A", "X": "11110A040A1111",
    "Y": "11110A04040404", "Z": "1F01020408101F",
    "0": "0E111315191 10E", "1": "040C040404040E", "2": "0E11010204081F", "3": "1F02040201110E",
    "4": "02060A121F0202", "5": "1F101E0101110E", "6": "0608101E11110E", "7": "1F010204080808",
    "8": "0E11110E11110E", "9": "0E11110F01020C",
    "!": "04040404040004", "?": "0E110102040004", ".": "00000000000C0C", ",": "000000000C0408",
    "'": "04040800000000", "-": "0000001F000000", "+": "0004041F040400", ":": "000C0C000C0C00",
    "/": "01020204080810", "%": "18190204081303", "(": "02040808080402", ")": "08040202020408",
    '"': "0A0A0000000000", "=": "00001F001F0000", "_": "0000000000001F", ";": "000C0C000C0408",
    "*": "0004150E150400", "#": "0A0A1F0A1F0A0A", "&": "0C121408151 20D", "<": "02040810080402",
    ">": "08040201020408", "^": "040A1100000000", "[": "0E08080808080E", "]": "0E02020202020E",
}


def glyph_rows(ch):
    h = GLYPHS[ch].replace(" ", "")
    return [int(h[i:i + 2], 16) for i in range(0, 14, 2)]


def font_sprite(scale, colours):
    """Glyph atlas; index 1 = the letter, index 2 = its shadow. One palette per colour name."""
    chars = sorted(GLYPHS)
    gw, gh = 5 * scale + 1, 7 * scale + 1
    cols = 16
    rows = (len(chars) + cols - 1) // cols
    W, H = cols * gw, rows * gh
    px = bytearray(W * H)
    modules = []
    for n, ch in enumerate(chars):
        ox, oy = (n % cols) * gw, (n // cols) * gh
        bits = glyph_rows(ch)
        for layer, d in ((2, 1), (1, 0)):
            for r in range(7):
                for c in range(5):
                    if bits[r] >> (4 - c) & 1:
                        for yy in range(scale):
                            for xx in range(scale):
                                px[(oy + r * scale + yy + d) * W + ox + c * scale + xx + d] = layer
        modules.append((ox, oy, gw, gh))
    sb = SpriteBuilder([0], palettes=[[argb(COLOURS[c]), argb(COLOURS["black"] if c != "black" else COLOURS["white"])]
                                      for c in colours])
    sb.image = (W, H, bytes(px))
    sb.modules = modules
    mapping = []
    for n, ch in enumerate(chars):
        sb.frames.append(([(n, 0, 0)], [(0, 0, gw, gh)]))
        mapping.append((ch, n))
        if ch.isalpha():
            mapping.append((ch.lower(), n))
    for n in range(len(chars)):
        sb.anim(n)
    sb.font = (gh, 2 * scale, scale, 4 * scale, sorted(mapping))
    return sb.build()


# ---------------------------------------------------------------- system sprites (/7, /1 fonts)

GENERIC = 160   # frames and animations in every system sprite (the game uses numbers up to ~135)


GUI = {}   # name -> frame number in sprites[5] (the GUI sprite)
STAGE_CELLS = 48   # first of the stage cells' frames and animations in it
SHOP_CELLS, SHOP_ITEMS = 104, 9   # the shop's (after frames 87 and 100, which Game draws itself)


def gui_sprite():
    """sprites[5] (/7 entry 1): arrows, soft keys, dialog buttons, backgrounds and panels. Frame
    origin top-left (a layout item's x, y is the top-left corner)."""
    sb = SpriteBuilder([argb(COLOURS[c]) for c in ["blue", "orange", "navy", "green", "red", "dark", "grey", "black", "teal",
                                                   "brown"]], block=48).with_glyphs(2)
    BLUE, ORANGE, NAVY, GREEN, RED, DARK, GREY, BLACK, TEAL, BROWN = range(1, 11)
    # frames 0..4: list rows (normal, selected, disabled; origin top-left: the list code draws a row at
    # the list's x and the row's middle y, where its label box and touch zone start), locked shop cells
    # (centred: the grid code draws a cell at its centre) (row templates, groups 3, 17, 18).
    # Here, not in sprites[4]: a level load (initScene(2)) frees sprites[4], and the pause menu and
    # sub-level select show their rows in a level.
    cells = {0: (NAVY, 436, 44), 1: (ORANGE, 436, 44), 2: (GREY, 436, 44), 3: (GREY, 100, 100), 4: (BROWN, 100, 100)}
    # stage and sub-level cells (group 17: animation + level 0..8, Game applyMenuState): locked, locked
    # selected, open, open selected, each with the level's number
    for b, c in enumerate([GREY, BROWN, GREEN, ORANGE]):
        for level in range(LEVEL_COUNT):
            cells[STAGE_CELLS + b * LEVEL_COUNT + level] = (c, 100, 64, str(level + 1))
    # shop cells (group 18: locked 3 / 4 selected; open: animation + item 0..8), with the item's number
    for b, c in enumerate([TEAL, ORANGE]):
        for item in range(SHOP_ITEMS):
            cells[SHOP_CELLS + b * SHOP_ITEMS + item] = (c, 100, 100, str(item + 1))
    special = {
        8: ("down", BLUE, 48, 48, "V"),
        14: ("row_up", BLUE, 40, 40, "^"), 15: ("row_down", BLUE, 40, 40, "V"),     # stage select (zones 40x40)
        16: ("row_up_p", ORANGE, 40, 40, "^"), 17: ("row_down_p", ORANGE, 40, 40, "V"),
        10: ("left", BLUE, 48, 48, "<"), 11: ("right", BLUE, 48, 48, ">"),
        12: ("left_p", ORANGE, 48, 48, "<"), 13: ("right_p", ORANGE, 48, 48, ">"),
        20: ("menu", NAVY, 110, 60, "MENU"), 21: ("menu_p", ORANGE, 110, 60, "MENU"),
        22: ("ok", NAVY, 110, 60, "OK"), 23: ("ok_p", ORANGE, 110, 60, "OK"),
        24: ("back", NAVY, 110, 60, "BACK"), 25: ("back_p", ORANGE, 110, 60, "BACK"),
        26: ("pause", NAVY, 110, 60, "PAUSE"), 27: ("pause_p", ORANGE, 110, 60, "PAUSE"),
        28: ("skip", NAVY, 110, 60, "SKIP"), 29: ("skip_p", ORANGE, 110, 60, "SKIP"),
        30: ("buy", NAVY, 110, 60, "BUY"), 31: ("buy_p", ORANGE, 110, 60, "BUY"),
        32: ("yes", GREEN, 436, 44, ""), 33: ("yes_p", BROWN, 436, 44, ""),
        34: ("no", RED, 436, 44, ""), 35: ("no_p", BROWN, 436, 44, ""),
        18: ("yes_s", ORANGE, 436, 44, ""), 19: ("no_s", ORANGE, 436, 44, ""),
        36: ("dialog", NAVY, 600, 330, ""), 37: ("panel_s", NAVY, 340, 300, ""),
        38: ("bg", DARK, 800, 480, ""), 39: ("bg_black", BLACK, 800, 480, ""),
        40: ("panel_list", NAVY, 440, 300, ""), 41: ("panel_shop", NAVY, 380, 300, ""),
        42: ("panel_info", NAVY, 350, 300, ""), 43: ("bar", BLACK, 800, 40, ""),
        44: ("panel_stage", NAVY, 620, 250, ""), 45: ("line", GREY, 330, 4, ""),
        46: ("panel_result", NAVY, 500, 280, ""), 47: ("panel_pause", NAVY, 440, 340, ""),
    }
    for k in range(GENERIC):
        if k == 7:
            # the list and dialog marker (Game.cursor, animation 7), drawn 34 px left and 470 px right of
            # the selected row's x and 30 px below its top: centred beside a 44 px row
            sb.rect_frame(ORANGE, -12, -20, 24, 24)
        elif k in special:
            name, c, w, h, t = special[k]
            GUI[name] = k
            # dialog buttons: one module each (their touch zones, ButtonConstants)
            sb.rect_text_frame(c, 0, 0, w, h, t) if t else sb.rect_frame(c, 0, 0, w, h, whole=name[:2] in ("ye", "no"))
        elif k in cells:
            c, w, h = cells[k][:3]
            if k < 3:
                sb.rect_frame(c, 0, 0, w, h)
            else:
                sb.rect_text_frame(c, -w // 2, -h // 2, w, h, cells[k][3] if len(cells[k]) > 3 else "")
        else:
            sb.rect_frame(GREY if k % 2 else BLUE, 0, 0, 32, 32)
    for k in range(GENERIC):
        sb.anim({134: 10, 135: 11}.get(k, k))
    return sb.build()


def menu_sprite():
    """sprites[4] (/7 entry 0): list buttons (normal, selected, disabled), shop and stage cells; centred."""
    sb = SpriteBuilder([argb(COLOURS[c]) for c in ["navy", "orange", "grey", "teal", "green", "purple"]])
    special = {0: (1, 380, 44), 1: (2, 380, 44), 2: (3, 380, 44), 3: (4, 100, 100), 4: (2, 100, 100),
               5: (5, 100, 80), 6: (2, 100, 80)}
    for k in range(GENERIC):
        c, w, h = special.get(k, (6 if k % 2 else 4, 48, 48))
        sb.rect_frame(c, -w // 2, -h // 2, w, h)
    for k in range(GENERIC):
        sb.anim(k)
    return sb.build()


def splash_sprite():
    """sprites[6] (/7 entry 4): animation 0 splash, animation 1 title; centred on 400,240."""
    sb = SpriteBuilder([argb(COLOURS[c]) for c in ["navy", "purple", "teal"]]).with_glyphs(2)
    sb.rect_text_frame(1, -300, -150, 600, 300, "LOADING")
    sb.rect_text_frame(2, -260, -70, 520, 140, "GAME TITLE")
    for k in range(2, GENERIC):
        sb.rect_frame(3, -24, -24, 48, 48)
    for k in range(GENERIC):
        sb.anim(k)
    return sb.build()


def particle_records():
    """/7 entry 10 (level records, Game.18 loadLevelData): type 3 = loading screen of level 0..7 (9 values),
    type 4 = particle table row 0..18 (11 values)."""
    out = b""
    for level in range(8):
        out += record(3, 0, 0, 0, [level] + [0] * 9)
    for row in range(19):
        out += record(4, 0, 0, 0, [0, row] + [1] * 11)
    return out


def emitter_records():
    """/7 entry 11 (Game.19 parseEmitters): record 5 = emitter template (u8 5, u8 n, n x s16; Game's
    emitterParams: 0 base angle, 1 angle spread (not 0), 2 gravity, 3 x drag, 6 particles a burst,
    7 burst interval ms, 8 particles at most (<= 5), 9 duration ms), record 6 = particle values of
    the template before it (Game's particleParams: 0 animator set, 1 animator, 2 life ms, 3 random
    life % of 2, 4 speed, 5 random speed % of 4; 3 and 5 must come out above 0)."""
    out = b""
    for t in range(4):
        tmpl = [90 * t, 30, 300, 100, 0, 0, 2, 100, 5, 600]
        spawn = [0, 0, 600, 50, 256, 20]
        out += u8(5) + u8(len(tmpl)) + b"".join(s16(v) for v in tmpl)
        out += u8(6) + u8(len(spawn)) + b"".join(s16(v) for v in spawn)
    return out


def system_pack_7():
    cyc = lambda *c: list(c)
    e = [None] * 13
    e[0] = menu_sprite()
    e[1] = gui_sprite()
    e[2] = generic_sprite(GENERIC, 32, 32, "centre", cyc("yellow", "orange"), boxes=1)   # sprites[8] effects
    # sprites[7]: the HUD (Game.drawFrame draws frames 54 and 109 at 240,320 and the health bar frames
    # 103 (back) and 55 / animation 28 (fill, moved left by the health lost) at 245 - shift,318, clipped
    # to 110,40 and the bar's length): placed so they land top left, the fill's right end 30 px right of
    # where it is drawn
    hud = {54: (2, -135, -285, 200, 50), 109: (1, -230, -310, 80, 80),
           103: (3, -135, -278, 165, 20), 55: (1, -135, -278, 165, 20), 28: (1, -135, -278, 165, 20)}
    e[3] = generic_sprite(GENERIC, 48, 48, "centre", cyc("cyan", "teal", "navy"), boxes=1, specials=hud)
    e[4] = splash_sprite()
    # sprites[10]: frame 0 is the shadow under actors (loaded with palette 0 turned to 0x000060)
    e[5] = generic_sprite(GENERIC, 32, 32, "centre", cyc("pink", "purple"), boxes=1, specials={0: (1, -20, -6, 40, 12)})
    e[6] = generic_sprite(GENERIC, 32, 32, "centre", cyc("lime", "green"), boxes=1)      # sprites[11]
    e[7] = generic_sprite(GENERIC, 32, 32, "centre", cyc("maroon", "red"), boxes=1)      # sprites[12]
    e[8] = generic_sprite(GENERIC, 32, 32, "centre", cyc("sky", "blue"), boxes=1)        # sprites[13]
    e[9] = generic_sprite(GENERIC, 32, 32, "centre", cyc("yellow", "white"), boxes=1)    # sprites[9] HUD, particles
    e[10] = particle_records()
    e[11] = emitter_records()
    e[12] = generic_sprite(GENERIC, 32, 32, "centre", cyc("orange", "brown"), boxes=1)   # sprites[14]
    return pack(e)


FONT_PALETTES = ["white", "yellow", "grey", "black"]


def tree_int_rows(rows):
    """int[][] of flat rows: header (size 2 << 4 | kind 6, nested ints), u8 count, then each row."""
    return u8(0x26) + u8(len(rows)) + b"".join(tree_ints(r) for r in rows)


# Game.actionTable (the player's actions, Actor.setPlayerState by actionIndex 0..18): per action
# burst, 0, push (accelX of actions 12/13), reach, damage. Plain: no burst or push, 60 px, 20 damage.
ACTION_COUNT = 19
ACTION_ROW = [0, 0, 0, 60, 20]


def system_pack_1():
    """/1, boot step 0: entry 0 = int[] (packOffsets), entry 1 = int[][] (Game.actionTable),
    entries 2..5 = fonts sprites[0..3] (sprites[2] the text font, sprites[3] the big one)."""
    return pack([tree_ints([0]), tree_int_rows([ACTION_ROW] * ACTION_COUNT),
                 font_sprite(2, FONT_PALETTES), font_sprite(2, FONT_PALETTES),
                 font_sprite(2, FONT_PALETTES), font_sprite(3, FONT_PALETTES)])


# ---------------------------------------------------------------- GUI layouts (/8; Game loadLayer)

# Entry g = layout group g: a run of items, each an 8-byte header (u8 type, s16 group, s16 x, s16 y,
# u8 field count) and the type's fields (Game loadLayer). Field numbers below are the row indexes the
# game uses (frameGrid[group][item][field]); the meaning is the one Game's drawing code gives them
# (drawStyledText/drawLabel for 204, drawSprite for 205, initGuiMenu/initMenuLayout for 206/208).
#  204 TEXT   5 w, 6 h, 7 text id (-1: only drawn with a text the code passes), 8 font (1 = sprites[3]
#             big, else sprites[2]), 9 palette, 10 h-align (0 left, 1 centre, 2 right), 11 v-align
#             (0 top, 1 middle, 2 bottom), 12 wrap (1), 13 14 15 slide-in (0)
#  205 SPRITE 5 sprite (sprites[5 + 4]), 6 frame (-1: none), 7 animation (-1: none; >= 0 with 6 = -1
#             plays it), 8 palette (used when 9 = 1), 9 palette flag, 10 visible, 11 12 13 0,
#             14 15 16 slide-in (0; list/grid row templates: 14 label font, 15 label palette)
#  206 LIST   5 0, 6 w, 7 h, 8 rows shown, 9 row height, 10 row gap, 11 h-align, 12 v-align,
#             13 label h-align, 14 label v-align  (rows: templates in the group initGuiMenu names)
#  208 GRID   5 0, 6 w, 7 h, 8 columns, 9 rows, 10 cell w, 11 cell h, 12 gap x, 13 gap y, 14 h-align, 15 v-align
T_TEXT, T_SPRITE, T_LIST, T_GRID = 204, 205, 206, 208
FIELDS = {201: 7, 202: 8, 203: 12, 204: 11, 205: 13, 206: 10, 207: 14, 208: 11}   # Game mapItemIndex


def gui_item(kind, group, x, y, **f):
    head = u8(kind) + s16(group) + s16(x) + s16(y) + u8(FIELDS[kind])
    g = lambda i, d=0: f.get("f%d" % i, d)
    if kind == T_TEXT:
        body = (s16(g(5)) + s16(g(6)) + s16(g(7, -1)) + bytes([g(8), g(9), g(10, 1), g(11, 1), g(12, 1)])
                + s16(0) + s16(0) + s16(0))
    elif kind == T_SPRITE:
        body = (struct.pack("<b", g(5, 1)) + s16(g(6, -1)) + s16(g(7, -1)) + struct.pack("<b", g(8))
                + bytes([g(9), g(10, 1), g(11)]) + struct.pack("<b", g(12)) + s16(g(13)) + s16(g(14)) + s16(g(15))
                + s16(g(16)) + b"\0\0")
    elif kind == T_LIST:
        body = u8(0) + s16(g(6)) + s16(g(7)) + bytes([g(8), g(9), g(10), g(11, 1), g(12), g(13, 1), g(14, 1)])
    elif kind == T_GRID:
        body = u8(0) + s16(g(6)) + s16(g(7)) + bytes([g(8), g(9), g(10), g(11), g(12), g(13), g(14, 1), g(15)])
    else:
        raise ValueError(kind)
    return head + body


def text(g, x, y, w, h, tid=-1, font=0, pal=0, ha=1, va=1):
    """drawLabel insets the box 10 px on the left and makes it 40 px narrower"""
    return gui_item(T_TEXT, g, x, y, f5=w, f6=h, f7=tid, f8=font, f9=pal, f10=ha, f11=va)


def frame(g, x, y, name, visible=1):
    """a frame of sprites[5], the GUI sprite (origin top-left), shown by its animation (animation k
    shows frame k): field 6 = -1, field 7 = k, because Game's getFrameWidth/Height (touch zones,
    ButtonConstants) read the frame number from field 7 and size it by the frame's first module"""
    return gui_item(T_SPRITE, g, x, y, f5=1, f6=-1, f7=GUI[name], f10=visible)


def row_template(g, anim, font=0, pal=0, sprite=1, selected=None):
    """list/grid row: field 6 = animation of sprites[sprite + 4] (the GUI sprite; buildSprite copies it to
    field 7 of the row it builds), field 7 = the selected one (grids), 14/15 = label font/palette"""
    return gui_item(T_SPRITE, g, 0, 0, f5=sprite, f6=anim, f7=anim if selected is None else selected, f14=font, f15=pal)


def listbox(g, x, y, w, h, rows, row_h, gap, va=0):
    return gui_item(T_LIST, g, x, y, f6=w, f7=h, f8=rows, f9=row_h, f10=gap, f11=0, f12=va, f13=1, f14=1)


def grid(g, x, y, w, h, cols, rows, cw, ch, gx, gy):
    return gui_item(T_GRID, g, x, y, f6=w, f7=h, f8=cols, f9=rows, f10=cw, f11=ch, f12=gx, f13=gy, f14=1, f15=0)


# text ids of the layouts' own labels (in every text pack)
TX_MAIN, TX_OPTIONS, TX_SHOP, TX_STAGES, TX_LANGUAGE, TX_PAUSE, TX_HELP, TX_ABOUT = range(340, 348)
TX_YES, TX_NO, TX_GOLD, TX_LOCKED, TX_BUY, TX_LEVEL, TX_NEXT, TX_COST, TX_BACK, TX_OK = range(348, 358)
TX_HELP_TEXT, TX_ABOUT_TEXT = 358, 359
TX_RESULTS = 363   # the results' row labels 363..369
BIG, SMALL = 1, 0                   # fonts: sprites[3], sprites[2]
WHITE, YELLOW, GREY_T, BLACK_T = 0, 1, 2, 3   # font palettes


def screen(g, title):
    """full-screen background and a title"""
    return [frame(g, 0, 0, "bg"), text(g, 0, 20, 800, 60, title, font=BIG, pal=YELLOW)]


def gui_groups():
    if not GUI:
        gui_sprite()
    G = {}
    # 0: splash / loading; 1: main menu background; 2: main menu list (item 1)
    G[0] = [frame(0, 0, 0, "bg_black"), text(0, 0, 420, 800, 40, 314)]
    G[1] = [frame(1, 0, 0, "bg")]
    G[2] = [text(2, 0, 30, 800, 60, TX_MAIN, font=BIG, pal=YELLOW), listbox(2, 182, 110, 436, 312, 6, 44, 8)]
    # 3: list row templates: normal, selected, disabled (sprites[4] animations 0, 1, 2)
    G[3] = [row_template(3, 0, pal=WHITE), row_template(3, 1, pal=BLACK_T), row_template(3, 2, pal=GREY_T)]
    # 4: options (defaultConfig list at item 3)
    G[4] = screen(4, TX_OPTIONS) + [frame(4, 180, 100, "panel_list"), listbox(4, 182, 120, 436, 260, 5, 44, 8)]
    # 5: dialog: 0 (unused), 1 box, 2 the question (text id the code passes), 3 a message
    G[5] = [frame(5, 0, 0, "bg_black", 0), frame(5, 100, 70, "dialog"),
            text(5, 130, 90, 580, 150), text(5, 130, 90, 580, 150)]
    # 6: dialog buttons: 0 yes pressed, 1 no pressed, 2 "Yes", 3 "No", 4 yes, 5 no, 6 yes selected, 7 no selected
    # (rows like a list's, the marker beside the selected one; a touch zone is the size of a frame's
    # first module, one module each; the words come from the text items, centred on the buttons)
    G[6] = [frame(6, 182, 260, "yes_p"), frame(6, 182, 330, "no_p"), text(6, 192, 260, 436, 44, TX_YES),
            text(6, 192, 330, 436, 44, TX_NO), frame(6, 182, 260, "yes"), frame(6, 182, 330, "no"),
            frame(6, 182, 260, "yes_s"), frame(6, 182, 330, "no_s")]
    # 7: list page arrows: 0 left, 1 right, 2 left pressed, 3 right pressed (field 10 = shown), clear of the
    # markers beside the rows
    G[7] = [frame(7, 60, 242, "left"), frame(7, 692, 242, "right"), frame(7, 60, 242, "left_p", 0),
            frame(7, 692, 242, "right_p", 0)]
    # 8: results
    G[8] = [frame(8, 150, 100, "panel_result"), text(8, 150, 110, 500, 50, 312, font=BIG, pal=YELLOW)]
    # 2..8: the results' numbers (Game labels 0..6: time, enemies, best combo, items, score, bonus, gold), text
    # the code passes; 9..15 their labels
    G[8] += [text(8, 350, 160 + 30 * i, 300, 30, ha=2) for i in range(7)]
    G[8] += [text(8, 160, 160 + 30 * i, 300, 30, TX_RESULTS + i, ha=0) for i in range(7)]
    # 9: pause menu (menuEntries list at item 3)
    G[9] = [frame(9, 0, 0, "bg"), text(9, 0, 20, 800, 60, TX_PAUSE, font=BIG, pal=YELLOW),
            frame(9, 180, 90, "panel_pause"), listbox(9, 182, 100, 436, 320, 6, 44, 8)]
    # 10, 11, 12: help, about, sub-level select
    G[10] = screen(10, TX_HELP) + [text(10, 60, 100, 720, 300, TX_HELP_TEXT, va=0)]
    G[11] = screen(11, TX_ABOUT) + [text(11, 60, 100, 720, 300, TX_ABOUT_TEXT, va=0)]
    G[12] = screen(12, 64)
    # 13: shop (grid at 20, cells in group 18)
    G[13] = (screen(13, TX_SHOP) + [
        frame(13, 30, 90, "panel_shop"),                          # 2 item area
        text(13, 440, 400, 160, 40, TX_GOLD, ha=0),               # 3 "Gold"
        frame(13, 430, 90, "panel_info"),                         # 4 info panel
        frame(13, 0, 440, "bar"),                                 # 5 bottom bar
        frame(13, 100, 400, "left"), frame(13, 350, 400, "right"),  # 6, 7 arrows (clear of the soft-key zones)
        text(13, 560, 400, 240, 40, -1, pal=YELLOW, ha=0),        # 8 gold amount
        text(13, 440, 300, 360, 40, TX_LOCKED, pal=GREY_T),       # 9 locked
        text(13, 440, 180, 190, 30, TX_LEVEL, ha=0),              # 10
        frame(13, 440, 170, "line"),                              # 11 separator
        text(13, 440, 260, 190, 30, TX_COST, ha=0),               # 12
        frame(13, 660, 320, "buy"),                               # 13 buy button
        text(13, 440, 100, 360, 40, -1, pal=YELLOW),              # 14 item name (text 167 + item)
        text(13, 600, 260, 200, 30, -1, ha=0),                    # 15 cost
        text(13, 440, 140, 360, 40, -1, pal=GREY_T),              # 16 description (text 180 + item)
        text(13, 600, 180, 200, 30, -1, ha=0),                    # 17 level
        text(13, 440, 220, 190, 30, TX_NEXT, ha=0),               # 18
        text(13, 600, 220, 200, 30, -1, ha=0),                    # 19 next level
        grid(13, 40, 120, 360, 220, 1, 2, 100, 100, 20, 20),      # 20 (one column: the arrows step up and down)
        frame(13, 100, 400, "left_p"), frame(13, 350, 400, "right_p")])   # 21, 22 arrows pressed
    # 14: stage select (grid at 7, cells in group 17)
    # (row up and down: touch zones 40x40 at 380,56 and 380,252, Game initStage)
    G[14] = ([frame(14, 0, 0, "bg"), text(14, 0, 2, 800, 48, TX_STAGES, font=BIG, pal=YELLOW),
        frame(14, 90, 50, "panel_stage"),                         # 2
        frame(14, 380, 56, "row_up"), frame(14, 380, 252, "row_down"),  # 3, 4 arrows
        text(14, 100, 306, 640, 40, -1, pal=YELLOW),              # 5 start / locked
        text(14, 100, 336, 640, 40, -1),                          # 6 stage name (text 245 + stage; drawn 10 lower)
        grid(14, 110, 102, 580, 144, 5, 2, 100, 64, 20, 16),      # 7
        frame(14, 380, 56, "row_up_p", 0), frame(14, 380, 252, "row_down_p", 0)])   # 8, 9 arrows pressed
    # 15: game over (Game state 15, over the stopped level): panel, "Try again!" (text 6); OK retries
    G[15] = [frame(15, 150, 100, "panel_result"), text(15, 150, 200, 500, 60, 6, font=BIG, pal=YELLOW)]
    # 16: sub-level select (initGuiMenu(8, 16, 3, 17, 0, 2)): 2 panel, 3 grid of the 3 sub-levels,
    # 4 start/locked text (the code passes 244 or 301)
    G[16] = screen(16, 64) + [frame(16, 90, 90, "panel_stage"), grid(16, 170, 183, 460, 64, 3, 1, 100, 64, 20, 16),
                              text(16, 100, 350, 640, 40, -1, pal=YELLOW)]
    # 17: stage and sub-level cells: locked, open (normal, selected), 18: shop cells: the same
    G[17] = [row_template(17, STAGE_CELLS, selected=STAGE_CELLS + LEVEL_COUNT),
             row_template(17, STAGE_CELLS + 2 * LEVEL_COUNT, selected=STAGE_CELLS + 3 * LEVEL_COUNT)]
    G[18] = [row_template(18, 3, selected=4), row_template(18, SHOP_CELLS, selected=SHOP_CELLS + SHOP_ITEMS)]
    G[19] = screen(19, 64)
    # 20: the in-game HUD overlay (Game.drawHudOverlay, over the map): the pause button (zone 650,5)
    G[20] = [frame(20, 690, 0, "pause")]
    G[21] = screen(21, TX_SHOP)
    # 22: soft keys, normal / pressed pairs 0/5, 1/6, 2/7, 3/8, 4/9, 10/11 (field 10 = shown). updateButtons
    # shows 0, 1 and 4 (the shop's buy) with the left key held (attackHeld), 2 and 10 (the main menu's
    # back: the exit question) with the right one: the left zone (3,410) is the confirm key
    # (leftButtonId), the right zone (727,410) the back key (rightButtonId)
    # 3 and 8 show beside OK on the results, which take no right key here: no frame
    sk = [(0, 420, "menu"), (0, 420, "ok"), (690, 420, "back"), (690, 420, None), (0, 420, "buy")]
    none = lambda x, y: gui_item(T_SPRITE, 22, x, y, f5=1, f6=-1, f7=-1, f10=0)
    G[22] = ([frame(22, x, y, n, 0) if n else none(x, y) for x, y, n in sk]
             + [frame(22, x, y, n + "_p", 0) if n else none(x, y) for x, y, n in sk]
             + [frame(22, 690, 420, "back", 0), frame(22, 690, 420, "back_p", 0)])
    # 23: language select (list at item 4)
    G[23] = screen(23, TX_LANGUAGE) + [frame(23, 180, 100, "panel_list"), text(23, 0, 420, 800, 40, TX_OK, pal=GREY_T),
                                       listbox(23, 182, 120, 436, 260, 5, 44, 8)]
    return [b"".join(G[g]) for g in range(24)]


# ---------------------------------------------------------------- levels

MAP_COLS, MAP_ROWS = 50, 16          # 1600 x 512 pixels of 32 x 32 tiles (Animator.setLayerPosition keeps the
                                     # view 1 px inside the map, so the map must be higher than the 480 view)
WALL_ROWS = 6                        # the top rows are wall (blocked), the rest floor
TILE_WALL, TILE_FLOOR_A, TILE_FLOOR_B, TILE_EXIT = 0, 1, 2, 3
TILE_COLLISION = {TILE_WALL: 8, TILE_FLOOR_A: 0, TILE_FLOOR_B: 0, TILE_EXIT: 0}   # 8 blocks (Game isFree)
LEVEL_PACK = "/11"                   # shared by every level: Game.levelMapFiles[level]
LEVEL_END_CINEMATIC = 1


def tileset():
    """/6 entry 0: frame t = tile t, 32 x 32, origin top-left; animations likewise."""
    sb = SpriteBuilder([argb(COLOURS[c]) for c in ["brown", "grey", "lime", "yellow"]])
    for t in range(4):
        sb.rect_frame(t + 1, 0, 0, 32, 32)
    for t in range(4):
        sb.anim(t)
    return sb.build()


def level_map_pack():
    header = s16(MAP_COLS) + s16(MAP_ROWS)
    tiles, flips = b"", b""
    for r in range(MAP_ROWS):
        for c in range(MAP_COLS):
            if r < WALL_ROWS:
                t = TILE_WALL
            elif c >= MAP_COLS - 4:
                t = TILE_EXIT
            else:
                t = TILE_FLOOR_A if (r // 2 + c // 2) % 2 else TILE_FLOOR_B   # 64 px squares
            tiles += u16(t)
            flips += u8(0)
    floor_y = WALL_ROWS * 32
    # entry 3 (Game loadLevelData: Actor list 4, looked up by id): the fighters' templates, type 1,
    # 16 values. Actor.initByType (type 45) looks up two by the ids selectCostume gives costume 0:
    # id 17 (params[45]: copied into a fighter's params 5..20) and id 3 (params[46]: its stats,
    # params 21..33 and the cooldown)
    # params 21.. (id 3): value 1 health, 2 3 hit damage, 8 walk speed (px/s; Actor params[29] = v << 8)
    values = [1, 60, 5, 5, 1, 2, 2, 1, 1, 1, 1, 1, 1, 1, 1, 1]
    stats = values[:8] + [60] + values[9:]
    # params 5.. (id 17): values 0 1 2 the move bands of Actor.chooseAction (percent: close in, keep a
    # gap, back off): a plain fighter always closes in
    moves = [100, 0, 0] + values[3:]
    templates = record(1, 17, 0, 0, moves) + record(1, 3, 0, 0, stats)
    # entry 4 (Game loadScriptData: Actor.createFromParams, so each goes to its list at once)
    ents = b""
    # the player (type 44, id 0, char sprite 0): phase 0, pose 0, alive, layer 0, not removed
    ents += record(44, 0, 100, floor_y + 160, [0, 0, 1, 0, 1])
    # a fighter (type 45, id 1) in the first screen; values 5..36 (Actor loadFromData case 45): phase 0,
    # pose 0, alive, layer 0, not removed, costume 0, group (params[43]) -1, cinematic (params[44])
    # LEVEL_END_CINEMATIC, sprite 0 (spriteIndex 1: char sprite 1), form (params[48]) 0, 19 x 0,
    # health threshold (params[71]) 0, attack mode 0, flags 0. When it is beaten, Actor.avoidOthers
    # finds no other enemy with the same cinematic and starts it (disableBattleZone -> command 100):
    # that cinematic ends the level.
    fighter = [0, 0, 1, 0, 1, 0, -1, LEVEL_END_CINEMATIC, 0, 0] + [0] * 19 + [0, 0, 0]
    ents += record(45, 1, 600, floor_y + 160, fighter)
    # a checkpoint: a trigger zone (type 7, id 2; Actor loadFromData case 7, processTrigger) of kind 1
    # (fires once), 64 x 320 px from x 280, flags 1 (<< 12: enabled), target 0 (the player), no
    # trigger id, so it runs script command 160 (Game saveCheckpoint) with 0, 0, 0 (no actors placed)
    ents += record(7, 2, 280, floor_y, [1, 64, 320, 1, 0, 0, 160, 0, 0, 0, 0, 0, 0])
    # an item (type 24, id 3, object sprite 18; Actor loadFromData case 24): animation 0, alive, layer 0,
    # not removed, params 0 (timer), 0, item number 1 (params[2]: taken, it sets Game.flags24[0]), 0
    ents += record(24, 3, 420, floor_y + 160, [0, 1, 0, 1, 0, 0, 1, 0])
    # a chest (type 23, id 5; Actor loadFromData case 23): object sprite 17, pose 0, alive, layer 0, not removed,
    # health 50 (each blow of the player takes 25, Actor's attack code), orbs: reward 0 (applyMoveStep swaps 0 and 1:
    # applyReward 1 = Game.statValues[4], the HUD's number), 3 orbs of 10 each; no event (-1), animations from the
    # pose (-1), no stage drops (-1, -1), stays (0), links nothing (-1: its reveal revives only a type 29)
    ents += record(23, 5, 220, floor_y + 160, [17, 0, 1, 0, 1, 50, 0, 3, 10, -1, 0, -1, -1, -1, -1, -1, -1, 0, 0, -1])
    # the level start: a trigger zone (type 7, id 4) of kind 1 around the player's start, 200 x 320 px from
    # x 0, runs script command 121 with 0, 0 (transition in, effect 0: show at once). A restart from the
    # level start (pause menu: the checkpoint cleared, then reloadLevel's cut to black) shows the level again
    ents += record(7, 4, 0, floor_y, [1, 200, 320, 1, 0, 0, 121, 0, 0, 0, 0, 0, 0])
    # entry 5: tile collision, a nibble per tile id (Game unpackNibbles -> mapBytes)
    nib = [TILE_COLLISION[t] for t in range(4)]
    collision = bytes([nib[i] << 4 | nib[i + 1] for i in range(0, len(nib), 2)])
    # pack order: entry 3 = the actors above (Game loadScriptData at level step 4, and again when a level
    # restarts: reloadLevel reads entry 3 only), entry 4 = the templates (loadLevelData: list 4, which a restart keeps)
    return pack([header, tiles, flips, ents, templates, collision])


# cinematics (/22 entry = level; Game parseScript): u8 count, count x (s16 id, u8 tracks), then the
# tracks: u8 type (0 = commands only), u8 param, s16 step count, steps: s16 time, u8 command count,
# commands (opcode + fixed arguments).
OP_CMD1, OP_CMD3 = 37, 39            # runScriptCommand(a) / runScriptCommand(a, b, c)


def cinematic_script(level):
    # 51 after level 7: Game loads the last level (itemIds.length - 1 = 8) with levelType 1; 114 with -1 ignores level 8
    nxt = level + 1 if level + 1 < LEVEL_COUNT - 1 else 51
    start = u8(0) + u8(0) + s16(1) + s16(0) + u8(0)       # id 0: level start, one empty step
    end_cmds = (u8(OP_CMD1) + s16(115)                    # store progress, time bonus, save
                + u8(OP_CMD3) + s16(114) + s16(nxt) + s16(-1))   # load the next level, saved as reached
    end = u8(0) + u8(0) + s16(1) + s16(10) + u8(2) + end_cmds     # time 10 x Game.timeScale
    return u8(2) + s16(0) + u8(1) + s16(LEVEL_END_CINEMATIC) + u8(1) + start + end


def object_pack():
    """/9: object sprites 0..34 (Actor.loadObjectSprite); 32 x 32, feet origin, box 0 = body."""
    pairs = [("yellow", "orange"), ("cyan", "teal"), ("pink", "purple"), ("lime", "green")]
    return pack([generic_sprite(128, 32, 32, "feet", list(pairs[i % 4])) for i in range(35)])


def character_pack():
    """/10: character sprites 0..10 (Actor.loadCharSprite; 6 and 8 also the menu partner frames).
    32 x 64, feet origin, box 0 body, boxes 1 and 2 the attack reach. Sprite 0 (the player) blue."""
    pairs = [("blue", "sky"), ("red", "maroon"), ("purple", "pink"), ("green", "lime"), ("orange", "brown"),
             ("teal", "cyan"), ("red", "orange"), ("maroon", "purple"), ("pink", "red"), ("brown", "orange"),
             ("grey", "dark")]
    return pack([generic_sprite(GENERIC, 32, 64, "feet", list(pairs[i]), boxes=3) for i in range(11)])


# ---------------------------------------------------------------- main

def main():
    os.makedirs(OUT, exist_ok=True)
    files = {
        "0": system_strings(),
        "1": system_pack_1(),
        "3": sounds(),
        "6": pack([tileset()]),
        "7": system_pack_7(),
        "8": pack(gui_groups()),
        "9": object_pack(),
        "10": character_pack(),
        LEVEL_PACK[1:]: level_map_pack(),
        "22": pack([cinematic_script(level) for level in range(LEVEL_COUNT)]),
    }
    for code, _, own in LANGUAGES:
        files[code] = text_pack(own)
    total = 0
    for name in sorted(files, key=lambda n: (len(n), n)):
        total += write(name, files[name])
        print("%-4s %8d bytes" % (name, len(files[name])))
    print("total %d bytes in %s" % (total, OUT))


if __name__ == "__main__":
    main()
