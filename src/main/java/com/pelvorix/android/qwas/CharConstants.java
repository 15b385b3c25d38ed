/*
 * Holds constant character tables for the emoji keyboard. EMOJI_GROUPS is an array of pages, and
 * each page is an array of single UTF-16 chars, so every entry is a code point from the basic
 * plane. The pages differ in length: 29, 31, 17, 23, 20 and 21 entries.
 */
package com.pelvorix.android.qwas;

/**
 * Holds static constants only. Callers index EMOJI_GROUPS by page number and then by slot. The
 * same char can appear on more than one page; for example, several entries of the first page
 * appear again on the last.
 */
public class CharConstants {

  /**
   * A shared zero-length array that callers can use instead of allocating a new empty array each
   * time.
   */
  public static final Character[] EMPTY_CHARS = {};

  /**
   * The emoji keyboard's pages, in the order of the strip's emoji groups: unicodes, symbols,
   * transport, objects, nature, people.
   */
  public static final Character[][] EMOJI_GROUPS = {
      // smileys and marks
      {'\u263a', '\u2639', '\u263b', '\u2661', '\u2665', '\u2764', '\u2763', '\u270c', '\u261d', '\u270d', '\u270b', '\u270a', '\u2728', '\u2714', '\u2716', '\u271a', '\u2733', '\u2734', '\u2747', '\u2753', '\u2754', '\u2755', '\u2757', '\u3030', '\u2795', '\u2796', '\u2797', '\u27b0', '\u27bf'},
      // symbols
      {'\u2660', '\u2663', '\u2665', '\u2666', '\u2664', '\u2667', '\u2662', '\u2669', '\u266a', '\u266b', '\u266c', '\u2606', '\u2605', '\u2726', '\u2727', '\u2729', '\u272a', '\u272f', '\u2730', '\u262f', '\u262e', '\u2638', '\u2622', '\u2623', '\u269b', '\u269c', '\u267b', '\u2640', '\u2642', '\u26a0', '\u26d4'},
      // transport
      {'\u2708', '\u26f5', '\u26f4', '\u26fd', '\u2693', '\u26df', '\u26cd', '\u26d0', '\u26d1', '\u26ff', '\u26f3', '\u26fa', '\u26ea', '\u26f2', '\u26e9', '\u26eb', '\u26f1'},
      // objects
      {'\u260e', '\u2702', '\u2709', '\u270f', '\u2712', '\u231a', '\u231b', '\u23f0', '\u23f3', '\u2692', '\u2694', '\u2696', '\u2697', '\u2699', '\u26b0', '\u26b1', '\u26cf', '\u26d3', '\u2615', '\u26bd', '\u26be', '\u26f8', '\u2602'},
      // nature
      {'\u2600', '\u2601', '\u2603', '\u2604', '\u26a1', '\u2744', '\u2745', '\u2746', '\u26c4', '\u26c5', '\u26c8', '\u2614', '\u2618', '\u2698', '\u2b50', '\u2b52', '\u263c', '\u263e', '\u263d', '\u26c6'},
      // people
      {'\u263a', '\u2639', '\u263b', '\u2620', '\u26f9', '\u26f7', '\u26f8', '\u270b', '\u270c', '\u261d', '\u270d', '\u26a2', '\u26a3', '\u26a4', '\u26a5', '\u265a', '\u265b', '\u265c', '\u265d', '\u265e', '\u265f'}
  };
}
