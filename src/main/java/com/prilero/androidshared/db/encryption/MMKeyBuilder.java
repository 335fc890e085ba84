/*
 * Computes an MD5-style digest of a string as four 32-bit ints. The string is packed into 16-int
 * blocks with a 0x80 marker and its bit length. Each block then runs through four rounds of
 * sixteen steps that mix the running four-word state. Each step goes through core_operation with
 * one of four bitwise mixers, and all additions use addInteger_wrappingAt32. No fields are kept,
 * so each call to core is independent and any instance can be reused.
 */
package com.prilero.androidshared.db.encryption;

/**
 * An MD5-style hash implementation in Java, using its own initial state values.
 */
public class MMKeyBuilder {

    /*===== Begin methods calculating the hash values =====*/
     /*
     These are the basic functions used in the MD5-style algorithm.
     */

    public int[] core(String x) {
        // The length of x_array is always a multiple of 16, so the loop below reads whole 16-word
        // blocks without going out of bounds.
        int[] x_array = string2integer_padding(x);

        // The four state words are seeded with fixed values for every call, so the same string
        // always gives the same result.
        int a = 19088743;
        int b = -1985229329;
        int c = -19088744;
        int d = 1985229328;

        // Snapshots of the state taken at the start of each block, added back after the block's 64
        // steps.
        int olda, oldb, oldc, oldd;
        int a_offset = 0;
        int b_offset = 1;
        int c_offset = 2;
        int d_offset = 3;

        // Maps word numbers 0-15 to absolute indices into x_array for the current block; it is
        // refilled at the top of each iteration.
        int[] x_offset = new int[16];
        x_offset[0] = 0;

        for (int i = 0; i < x_array.length; i += 16) {
            olda = a;
            oldb = b;
            oldc = c;
            oldd = d;

            x_offset[0] = i + 0;
            x_offset[1] = i + 1;
            x_offset[2] = i + 2;
            x_offset[3] = i + 3;
            x_offset[4] = i + 4;
            x_offset[5] = i + 5;
            x_offset[6] = i + 6;
            x_offset[7] = i + 7;
            x_offset[8] = i + 8;
            x_offset[9] = i + 9;
            x_offset[10] = i + 10;
            x_offset[11] = i + 11;
            x_offset[12] = i + 12;
            x_offset[13] = i + 13;
            x_offset[14] = i + 14;
            x_offset[15] = i + 15;

            // Round one reads the block's words in order 0..15, rotating by 7, 12, 17 and 22 in
            // turn. The state roles rotate a, d, c, b, so each step feeds the word just updated
            // into the next.
            a = roundOneStep(a, b, c, d, x_array[x_offset[0]], 7, (-680876936));
            d = roundOneStep(d, a, b, c, x_array[x_offset[1]], 12, (-389564586));
            c = roundOneStep(c, d, a, b, x_array[x_offset[2]], 17, 606105819);
            b = roundOneStep(b, c, d, a, x_array[x_offset[3]], 22, (-1044525330));
            a = roundOneStep(a, b, c, d, x_array[x_offset[4]], 7, (-176418897));
            d = roundOneStep(d, a, b, c, x_array[x_offset[5]], 12, 1200080426);
            c = roundOneStep(c, d, a, b, x_array[x_offset[6]], 17, (-1473231341));
            b = roundOneStep(b, c, d, a, x_array[x_offset[7]], 22, (-45705983));
            a = roundOneStep(a, b, c, d, x_array[x_offset[8]], 7, 1770035416);
            d = roundOneStep(d, a, b, c, x_array[x_offset[9]], 12, (-1958414417));
            c = roundOneStep(c, d, a, b, x_array[x_offset[10]], 17, (-42063));
            b = roundOneStep(b, c, d, a, x_array[x_offset[11]], 22, (-1990404162));
            a = roundOneStep(a, b, c, d, x_array[x_offset[12]], 7, 1804603682);
            d = roundOneStep(d, a, b, c, x_array[x_offset[13]], 12, (-40341101));
            c = roundOneStep(c, d, a, b, x_array[x_offset[14]], 17, (-1502002290));
            b = roundOneStep(b, c, d, a, x_array[x_offset[15]], 22, 1236535329);

            // Round two reads words at stride 5 starting from 1 (1, 6, 11, 0, ...), using
            // chooseBitsG and shifts 5, 9, 14, 20.
            a = roundTwoStep(a, b, c, d, x_array[x_offset[1]], 5, (-165796510));
            d = roundTwoStep(d, a, b, c, x_array[x_offset[6]], 9, (-1069501632));
            c = roundTwoStep(c, d, a, b, x_array[x_offset[11]], 14, 643717713);
            b = roundTwoStep(b, c, d, a, x_array[x_offset[0]], 20, (-373897302));
            a = roundTwoStep(a, b, c, d, x_array[x_offset[5]], 5, (-701558691));
            d = roundTwoStep(d, a, b, c, x_array[x_offset[10]], 9, 38016083);
            c = roundTwoStep(c, d, a, b, x_array[x_offset[15]], 14, (-660478335));
            b = roundTwoStep(b, c, d, a, x_array[x_offset[4]], 20, (-405537848));
            a = roundTwoStep(a, b, c, d, x_array[x_offset[9]], 5, 568446438);
            d = roundTwoStep(d, a, b, c, x_array[x_offset[14]], 9, (-1019803690));
            c = roundTwoStep(c, d, a, b, x_array[x_offset[3]], 14, (-187363961));
            b = roundTwoStep(b, c, d, a, x_array[x_offset[8]], 20, 1163531501);
            a = roundTwoStep(a, b, c, d, x_array[x_offset[13]], 5, (-1444681467));
            d = roundTwoStep(d, a, b, c, x_array[x_offset[2]], 9, (-51403784));
            c = roundTwoStep(c, d, a, b, x_array[x_offset[7]], 14, 1735328473);
            b = roundTwoStep(b, c, d, a, x_array[x_offset[12]], 20, (-1926607734));

            // Round three reads words at stride 3 starting from 5 (5, 8, 11, 14, 1, ...), using
            // parityH and shifts 4, 11, 16, 23.
            a = roundThreeStep(a, b, c, d, x_array[x_offset[5]], 4, (-378558));
            d = roundThreeStep(d, a, b, c, x_array[x_offset[8]], 11, (-2022574463));
            c = roundThreeStep(c, d, a, b, x_array[x_offset[11]], 16, 1839030562);
            b = roundThreeStep(b, c, d, a, x_array[x_offset[14]], 23, (-35309556));
            a = roundThreeStep(a, b, c, d, x_array[x_offset[1]], 4, (-1530992060));
            d = roundThreeStep(d, a, b, c, x_array[x_offset[4]], 11, 1272893353);
            c = roundThreeStep(c, d, a, b, x_array[x_offset[7]], 16, (-155497632));
            b = roundThreeStep(b, c, d, a, x_array[x_offset[10]], 23, (-1094730640));
            a = roundThreeStep(a, b, c, d, x_array[x_offset[13]], 4, 681279174);
            d = roundThreeStep(d, a, b, c, x_array[x_offset[0]], 11, (-358537222));
            c = roundThreeStep(c, d, a, b, x_array[x_offset[3]], 16, (-722521979));
            b = roundThreeStep(b, c, d, a, x_array[x_offset[6]], 23, 76029189);
            a = roundThreeStep(a, b, c, d, x_array[x_offset[9]], 4, (-640364487));
            d = roundThreeStep(d, a, b, c, x_array[x_offset[12]], 11, (-421815835));
            c = roundThreeStep(c, d, a, b, x_array[x_offset[15]], 16, 530742520);
            b = roundThreeStep(b, c, d, a, x_array[x_offset[2]], 23, (-995338651));

            // Round four reads words at stride 7 starting from 0 (0, 7, 14, 5, ...), using
            // complementMixI and shifts 6, 10, 15, 21.
            a = roundFourStep(a, b, c, d, x_array[x_offset[0]], 6, (-198630844));
            d = roundFourStep(d, a, b, c, x_array[x_offset[7]], 10, 1126891415);
            c = roundFourStep(c, d, a, b, x_array[x_offset[14]], 15, (-1416354905));
            b = roundFourStep(b, c, d, a, x_array[x_offset[5]], 21, (-57434055));
            a = roundFourStep(a, b, c, d, x_array[x_offset[12]], 6, 1700485571);
            d = roundFourStep(d, a, b, c, x_array[x_offset[3]], 10, (-1894986606));
            c = roundFourStep(c, d, a, b, x_array[x_offset[10]], 15, (-1051523));
            b = roundFourStep(b, c, d, a, x_array[x_offset[1]], 21, (-2054922799));
            a = roundFourStep(a, b, c, d, x_array[x_offset[8]], 6, 1873313359);
            d = roundFourStep(d, a, b, c, x_array[x_offset[15]], 10, (-30611744));
            c = roundFourStep(c, d, a, b, x_array[x_offset[6]], 15, (-1560198380));
            b = roundFourStep(b, c, d, a, x_array[x_offset[13]], 21, 1309151649);
            a = roundFourStep(a, b, c, d, x_array[x_offset[4]], 6, (-145523070));
            d = roundFourStep(d, a, b, c, x_array[x_offset[11]], 10, (-1120210379));
            c = roundFourStep(c, d, a, b, x_array[x_offset[2]], 15, 718787259);
            b = roundFourStep(b, c, d, a, x_array[x_offset[9]], 21, (-343485551));

            // Adding the pre-block state back makes each block's output depend on all earlier
            // blocks.
            a = addInteger_wrappingAt32(a, olda);
            b = addInteger_wrappingAt32(b, oldb);
            c = addInteger_wrappingAt32(c, oldc);
            d = addInteger_wrappingAt32(d, oldd);
        }
        // Returns the raw state words in a, b, c, d order, not a hex or byte form.
        return new int[]{a, b, c, d};

    }


    /**
     * Computes b + rotl(a + q + x + t, s), with every addition wrapping at 32 bits. q is the mixer
     * output, x the message word and t the step constant.
     */
    private int core_operation(int q, int a, int b, int x, int s, int t) {
        return addInteger_wrappingAt32(bitwiseRotate32BitNumberLeft(addInteger_wrappingAt32(addInteger_wrappingAt32(a, q),
                addInteger_wrappingAt32(x, t)), s), b);
    }


    /**
     * The mixers are applied to (b, c, d) of the current role order. The step returns the new
     * value for the role passed as a.
     */
    private int roundOneStep(int a, int b, int c, int d, int x, int s, int t) {
        return core_operation(chooseBitsF(b, c, d), a, b, x, s, t);
    }

    /**
     * Bitwise select: where x has a 1 the bit comes from y, otherwise from z.
     */
    private int chooseBitsF(int x, int y, int z) {
        return (x & y) | (~x & z);
    }

    private int roundTwoStep(int a, int b, int c, int d, int x, int s, int t) {
        return core_operation(chooseBitsG(b, c, d), a, b, x, s, t);
    }

    /**
     * Bitwise select driven by z: where z has a 1 the bit comes from x, otherwise from y.
     */
    private int chooseBitsG(int x, int y, int z) {
        return (x & z) | (y & ~z);
    }


    private int roundThreeStep(int a, int b, int c, int d, int x, int s, int t) {
        return core_operation(parityH(b, c, d), a, b, x, s, t);
    }

    /**
     * Each result bit is 1 when an odd number of the three inputs have that bit set.
     */
    private int parityH(int x, int y, int z) {
        return x ^ y ^ z;
    }

    private int roundFourStep(int a, int b, int c, int d, int x, int s, int t) {
        return core_operation(complementMixI(b, c, d), a, b, x, s, t);
    }

    /**
     * Each result bit is y XOR (x OR NOT z), so where z is 0 the bit is always NOT y.
     */
    private int complementMixI(int x, int y, int z) {
        return y ^ (x | ~z);
    }


     /* This method builds an array with the cleartext the user has supplied,
     * also loaded with the proper padding, in the proper format.
     */

    private int[] string2integer_padding(String incomingString) {
        /*
         Plan of action:
         1. Count the number of 512-bit blocks needed for the string plus padding
         2. Create a new array
        */
        int x_length = (incomingString.length() + 8 >> 6) + 1;
        // The + binds before >>, so this is ((len + 8) >> 6) + 1 blocks. For a 55-char string (63
        // >> 6) + 1 = 1 block, and for 56 chars it gives 2. That leaves room for the marker and
        // the length word.
        int[] newArray = new int[x_length * 16];

        // Java already zero-fills new int arrays, so this loop repeats that work. The |= packing
        // below relies on words starting at zero.
        for (int i = 0; i < x_length * 16; ++i)
            newArray[i] = 0;

        int i = 0;
        // Packs chars little-endian, four per int: char i lands in word i >> 2 at byte i % 4. For
        // "abc", word 0 gets 'a' in bits 0-7, 'b' in 8-15 and 'c' in 16-23.
        for (; i < incomingString.length(); ++i)
            newArray[i >> 2] |= incomingString.charAt(i) << ((i % 4) * 8);

        // The 0x80 marker goes in the byte right after the last char. For "abc" that is byte 3 of
        // word 0, and for an empty string it is byte 0 of word 0.
        newArray[i >> 2] |= 0x80 << ((i % 4) * 8);
        // Stores the length in bits in the second-to-last word of the final block. The last word
        // stays zero. For "abc" word 14 becomes 24.
        newArray[x_length * 16 - 2] = incomingString.length() * 8;
        return newArray;
    }

    /*
     Add two 32-bit integers, wrapping around at 32 bits
     */

    private int addInteger_wrappingAt32(int x, int y) {
        // Java precedence makes this (low31(x) + low31(y)) ^ sign(x) ^ sign(y). The low sum's
        // carry into bit 31 is combined with both sign bits, giving the same bits as x + y. For
        // example, 0x40000000 + 0x40000000 gives 0x80000000, and -1 + 1 gives 0x80000000 ^
        // 0x80000000 = 0.
        return (x & 0x7fffffff) + (0x7fffffff & y) ^ x & 0x80000000 ^ y & 0x80000000;
    }

    /*
     Rotate a 32-bit integer left by p bits
     */

    private int bitwiseRotate32BitNumberLeft(int number, int p) {
        // The unsigned >>> brings the high bits around to the low end without sign fill. The
        // callers pass only shifts from 4 to 23.
        return (number << p) | (number >>> (32 - p));
    }
}
