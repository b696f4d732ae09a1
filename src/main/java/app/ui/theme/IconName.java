/*
 * Names the icons used by IconTypefaces, which looks up a glyph string for each and one of three
 * typefaces; unknown and names it does not list get the brands typeface.
 */
package app.ui.theme;

public enum IconName {
    unknown, gaugeSimple, exclamationSquare, angleLeft, shareNodes, rightToLine, gear, award, arrowLeft, arrowRight,
    arrowUp, arrowRotateRight, arrowTrendDown, user, userPlus, users, download, male, female, camera, circleInfo,
    circleDot, messageLines, listCheck, dumbbell, commentLines, thumbsUp, check, lock, expand, pause, pauseSolid, pencil,
    trashCan, clock, xmark, volume, volumeSlash, video, videoSlash, play, stop, chevronRight, bars, forward, backward, rss,
    questionCircle, boltLightning, stopWatch, arrowsRepeat, fire, personSimple, calendar, calendarDays, calendarWeek
}
