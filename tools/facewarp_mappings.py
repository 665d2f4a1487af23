#!/usr/bin/env python3
"""Writes src/main/assets/facewarp/face_warp_mappings.fwpkg, the face-warp package FaceWarpRender and
FaceWarpMappings read (FaceWarpPackageReader + FaceWarpDecoder's format), in its plainest working form:
one mapping for each parameter the face adjustment panel offers (FaceAdjustmentConfig), each moving the
landmarks its name says.

A mapping covers MediaPipe's 478 face landmarks. Each is unipolar with two samples, strength 0 (no move)
and 100; the renderer interpolates between them. A delta is in face units as EyeAlignment reads them:
x along the eye axis (to the picture's right), y towards the chin, 1 = the distance between the eyes.
The moved landmarks have confidence 1, all others 0 (they do not steer the warp).
The reference face for the deltas is the canonical face the MediaPipe stand-in lays out
(stubs/.../facelandmarker/CanonicalFace.kt); run from the project's root: python3 tools/facewarp_mappings.py
"""
import math
import os
import struct
import sys

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
CANONICAL = os.path.join(ROOT, "stubs/com/google/mediapipe/tasks/vision/facelandmarker/CanonicalFace.kt")
OUT = os.path.join(ROOT, "src/main/assets/facewarp/face_warp_mappings.fwpkg")
POINTS = 478
PACKAGE_MAGIC, PAYLOAD_MAGIC, VERSION = 0x4657504B, 0x46575250, 1
UNIPOLAR = 0
FULL_FACE, FACE_SHAPE, EYES, NOSE, MOUTH, BROWS = range(6)


def canonical_face():
    """The 478 landmarks in face units: origin between the eyes, x right, y towards the chin."""
    model = [int(t) / 100 for t in open(CANONICAL).read().split('"""')[1].split()]
    xy = [(model[2 * i], -model[2 * i + 1]) for i in range(468)]
    for inner, outer in ((133, 33), (362, 263)):  # irises: a centre and four points round it, as the stand-in
        cx, cy = (xy[inner][0] + xy[outer][0]) / 2, (xy[inner][1] + xy[outer][1]) / 2
        r = abs(xy[inner][0] - xy[outer][0]) / 5
        xy += [(cx, cy), (cx + r, cy), (cx, cy - r), (cx - r, cy), (cx, cy + r)]

    def centre(ix):
        return sum(xy[i][0] for i in ix) / len(ix), sum(xy[i][1] for i in ix) / len(ix)
    a, b = centre((33, 133, 159, 145)), centre((362, 263, 386, 374))
    unit = math.dist(a, b)
    return [((x - (a[0] + b[0]) / 2) / unit, (y - (a[1] + b[1]) / 2) / unit) for x, y in xy]


F = canonical_face()
OVAL = [10, 338, 297, 332, 284, 251, 389, 356, 454, 323, 361, 288, 397, 365, 379, 378, 400, 377, 152, 148, 176,
        149, 150, 136, 172, 58, 132, 93, 234, 127, 162, 21, 54, 103, 67, 109]
EYES_AT = [33, 7, 163, 144, 145, 153, 154, 155, 133, 246, 161, 160, 159, 158, 157, 173,
           263, 249, 390, 373, 374, 380, 381, 382, 362, 466, 388, 387, 386, 385, 384, 398]
IRISES = list(range(468, 478))
BROWS_AT = [46, 53, 52, 65, 55, 70, 63, 105, 66, 107, 276, 283, 282, 295, 285, 300, 293, 334, 296, 336]
BROWS_UPPER = [70, 63, 105, 66, 107, 300, 293, 334, 296, 336]
LIPS_UPPER = [185, 40, 39, 37, 0, 267, 269, 270, 409]
LIPS_LOWER = [146, 91, 181, 84, 17, 314, 405, 321, 375]
LIPS_INNER = [78, 191, 80, 81, 82, 13, 312, 311, 310, 415, 308, 95, 88, 178, 87, 14, 317, 402, 318, 324]
CORNERS = [61, 291, 78, 308]
LIPS = LIPS_UPPER + LIPS_LOWER + LIPS_INNER + CORNERS
NOSE_TIP = [1, 4, 5, 19, 94, 2]
NOSE_WINGS = [48, 64, 98, 102, 129, 219, 278, 294, 327, 331, 358, 439]
MESH = range(468)


def x(i):
    return F[i][0]


def y(i):
    return F[i][1]


def sign(v):
    return 1.0 if v >= 0 else -1.0


def where(ix, test):
    return [i for i in ix if test(F[i][0], F[i][1])]


def shift(ix, d):
    """Each landmark of ix moved by d(x, y) -> (dx, dy)."""
    return {i: d(F[i][0], F[i][1]) for i in ix}


def scale(ix, cx, cy, k):
    return shift(ix, lambda px, py: (k * (px - cx), k * (py - cy)))


def rotate(ix, cx, cy, degrees):
    c, s = math.cos(math.radians(degrees)), math.sin(math.radians(degrees))
    return shift(ix, lambda px, py: (c * (px - cx) - s * (py - cy) - (px - cx), s * (px - cx) + c * (py - cy) - (py - cy)))


def per_eye(ix, d):
    """d(x, y, side) with x, y from the landmark's eye centre; side is -1 left in the picture, 1 right."""
    return shift(ix, lambda px, py: d(px - sign(px) * 0.5, py, sign(px)))


def eye_rotate(degrees):
    out = {}
    for side in (-1, 1):
        out.update(rotate([i for i in EYES_AT + IRISES if sign(x(i)) == side], side * 0.5, 0.0, -side * degrees))
    return out


def fade(v, lo, hi):
    return min(1.0, max(0.0, (v - lo) / (hi - lo)))


BROW_MID = lambda px, py: 0.5 < abs(px) < 0.75
# Parameter name (as FaceAdjustmentConfig offers it), face region, moved landmarks -> deltas at strength 100.
EFFECTS = [
    # head
    ("t_face", FULL_FACE, scale(OVAL, 0.0, 0.5, -0.1)),
    ("head_yaw", FULL_FACE, shift(MESH, lambda px, py: (0.1 * max(0.0, 1 - (px / 1.22) ** 2), 0.0))),
    ("head_pitch", FULL_FACE, shift(MESH, lambda px, py: (0.0, 0.1 * max(0.0, 1 - (px / 1.22) ** 2)))),
    ("head_tilt", FULL_FACE, rotate(MESH, 0.0, 0.5, 4)),
    # face
    ("head_wrapped_face", FACE_SHAPE, shift(where(OVAL, lambda px, py: 0.3 < py < 1.7), lambda px, py: (-0.08 * sign(px), 0.0))),
    ("temple", FACE_SHAPE, shift(where(OVAL, lambda px, py: -0.7 < py < 0.1), lambda px, py: (0.06 * sign(px), 0.0))),
    ("face_smooth", FACE_SHAPE, shift(where(OVAL, lambda px, py: py > 0), lambda px, py: (-0.05 * px, 0.0))),
    ("v_face", FACE_SHAPE, shift(where(OVAL, lambda px, py: py > 0.6), lambda px, py: (-0.12 * px * fade(py, 0.6, 1.4), 0.0))),
    ("cheek_thinning_mode2", FACE_SHAPE, shift(where(OVAL, lambda px, py: py > 0), lambda px, py: (-0.1 * px, 0.0))),
    ("intensity_forehead_mode2", FACE_SHAPE, shift(where(OVAL, lambda px, py: py < -0.3), lambda px, py: (0.0, -0.08))),
    ("cheek_small_mode2", FACE_SHAPE, scale(where(OVAL, lambda px, py: py > -0.3), 0.0, 0.3, -0.08)),
    ("cheek_narrow_mode2", FACE_SHAPE, shift(OVAL, lambda px, py: (-0.08 * px, 0.0))),
    ("intensity_chin_mode2", FACE_SHAPE, shift(where(OVAL, lambda px, py: py > 1.6), lambda px, py: (0.0, 0.08))),
    ("intensity_cheekbones", FACE_SHAPE, shift(where(OVAL, lambda px, py: 0.1 < py < 0.7), lambda px, py: (-0.07 * sign(px), 0.0))),
    ("intensity_lower_jaw", FACE_SHAPE, shift(where(OVAL, lambda px, py: 0.9 < py < 1.6), lambda px, py: (-0.08 * sign(px), 0.0))),
    ("cheek_short", FACE_SHAPE, shift(where(OVAL, lambda px, py: py > 0.5), lambda px, py: (0.0, -0.1 * (py - 0.5) / 1.4))),
    # eyes
    ("h_eye", EYES, shift(EYES_AT + IRISES, lambda px, py: (0.0, -0.04))),
    ("t_eye", EYES, per_eye(EYES_AT, lambda ex, ey, side: (0.0, -0.12 * ex * side))),
    ("pupil_size", EYES, {**{468 + k: d for k, d in enumerate([(0, 0), (0.03, 0), (0, -0.03), (-0.03, 0), (0, 0.03)])},
                          **{473 + k: d for k, d in enumerate([(0, 0), (0.03, 0), (0, -0.03), (-0.03, 0), (0, 0.03)])}}),
    ("o_eye", EYES, shift([33, 7, 246, 263, 249, 466], lambda px, py: (0.05 * sign(px), 0.0))),
    ("i_eye", EYES, shift([133, 155, 173, 362, 382, 398], lambda px, py: (-0.04 * sign(px), 0.0))),
    ("intensity_eye_height", EYES, per_eye(EYES_AT, lambda ex, ey, side: (0.0, -0.04 if ey < -0.01 else (0.03 if ey > 0.01 else 0.0)))),
    ("intensity_eye_space", EYES, shift(EYES_AT + IRISES, lambda px, py: (0.05 * sign(px), 0.0))),
    ("eye_enlarging_mode3", EYES, per_eye(EYES_AT + IRISES, lambda ex, ey, side: (0.25 * ex, 0.25 * ey))),
    ("intensity_eye_circle", EYES, per_eye(EYES_AT, lambda ex, ey, side: (0.0, 0.06 * sign(ey) * max(0.0, 1 - (ex / 0.21) ** 2)))),
    ("intensity_eye_rotate", EYES, eye_rotate(6)),
    ("intensity_eye_lid", EYES, shift(where(EYES_AT, lambda px, py: py < -0.01), lambda px, py: (0.0, -0.03))),
    # nose
    ("tip_nose", NOSE, shift(NOSE_TIP, lambda px, py: (0.0, -0.04))),
    ("nose_wing", NOSE, shift(NOSE_WINGS, lambda px, py: (-0.05 * sign(px), 0.0))),
    ("bridge_nose", NOSE, shift(where(MESH, lambda px, py: 0.05 < abs(px) < 0.2 and -0.05 < py < 0.45), lambda px, py: (-0.3 * px, 0.0))),
    ("root_nose", NOSE, shift(where(MESH, lambda px, py: 0.05 < abs(px) < 0.2 and -0.15 < py < 0.1), lambda px, py: (-0.3 * px, 0.0))),
    ("intensity_long_nose", NOSE, shift(NOSE_TIP + NOSE_WINGS, lambda px, py: (0.0, 0.05))),
    ("intensity_nose_mode2", NOSE, shift(where(MESH, lambda px, py: abs(px) < 0.35 and -0.05 < py < 0.75), lambda px, py: (-0.2 * px, 0.0))),
    # brows
    ("l_eyebrows", BROWS, shift(where(BROWS_AT, lambda px, py: abs(px) > 0.7), lambda px, py: (0.05 * sign(px), 0.0))),
    ("p_eyebrows", BROWS, shift(where(BROWS_AT, BROW_MID), lambda px, py: (0.0, -0.04))),
    ("t_eyebrows", BROWS, shift(BROWS_AT, lambda px, py: (0.0, -0.12 * (abs(px) - 0.56)))),
    ("intensity_brow_space", BROWS, shift(BROWS_AT, lambda px, py: (0.05 * sign(px), 0.0))),
    ("intensity_brow_thick", BROWS, shift(BROWS_UPPER, lambda px, py: (0.0, -0.03))),
    ("intensity_brow_height", BROWS, shift(BROWS_AT, lambda px, py: (0.0, -0.05))),
    # mouth
    ("u_lip_mouth", MOUTH, shift(LIPS_UPPER, lambda px, py: (0.0, -0.03))),
    ("l_lip_mouth", MOUTH, shift(LIPS_LOWER, lambda px, py: (0.0, 0.03))),
    ("angle_mouth", MOUTH, rotate(LIPS, 0.0, 1.1, 4)),
    ("intensity_smile_pro", MOUTH, shift(CORNERS, lambda px, py: (0.02 * sign(px), -0.05))),
    ("m_mouth", MOUTH, shift([37, 267, 0], lambda px, py: (0.0, -0.03 if px != 0 else 0.01))),
    ("intensity_mouth_mode3", MOUTH, scale(LIPS, 0.0, 1.1, 0.15)),
    ("intensity_philtrum", MOUTH, shift(LIPS, lambda px, py: (0.0, -0.04))),
    ("intensity_lip_thick", MOUTH, {**shift(LIPS_UPPER, lambda px, py: (0.0, -0.03)), **shift(LIPS_LOWER, lambda px, py: (0.0, 0.03))}),
    ("intensity_smile", MOUTH, shift(CORNERS, lambda px, py: (0.0, -0.05))),
]


def payload(name, region, moves):
    raw = name.encode("utf-8")
    out = struct.pack(">iii", PAYLOAD_MAGIC, VERSION, len(raw)) + raw
    out += struct.pack(">iiiii", UNIPOLAR, region, POINTS, 1, 2)
    confidences = [1.0 if i in moves else 0.0 for i in range(POINTS)]
    for strength, k in ((0, 0.0), (100, 1.0)):
        deltas = [k * v for i in range(POINTS) for v in moves.get(i, (0.0, 0.0))]
        out += struct.pack(">i", strength) + struct.pack(">%df" % len(deltas), *deltas)
        out += struct.pack(">%df" % POINTS, *confidences)
    return out


def main(path):
    entries = [payload(*effect) for effect in EFFECTS]
    data = struct.pack(">iii", PACKAGE_MAGIC, VERSION, len(entries))
    data += b"".join(struct.pack(">i", len(e)) + e for e in entries)
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, "wb") as f:
        f.write(data)
    print("%s: %d mappings, %d bytes" % (path, len(entries), len(data)))


if __name__ == "__main__":
    main(sys.argv[1] if len(sys.argv) > 1 else OUT)
