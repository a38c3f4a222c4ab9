/*
 * One public static log flag that starts false and any code can flip.
 */
package com.raldador.templatesdk.re.video.log;

/**
 * The player's log switch; TemplateLog turns it on with any level above OFF.
 */
public final class PLog {
    public static boolean LOG_OPEN = false;
}
