/*
 * Background thread that repaints its canvas every delay milliseconds and, while ticking is set,
 * counts a minutes/seconds/millis clock downward. The constructor starts the thread at once but
 * paused, so run spins on yield until another class clears paused.
 */
package fenvaNex;

import javax.microedition.lcdui.Canvas;

public class GameTimer extends Thread {

    private Canvas canvas;
    private volatile boolean running;
    public short delay;
    public volatile boolean paused, ticking;
    public int minutes = 0, seconds = 0, millis = 0;

    public GameTimer(Canvas c, short d) {
        this.canvas = c;
        this.delay = d;
        paused = true;
        ticking = true;
        this.startTimer();
    }

    public void setTime(int m, int s) {
        this.millis = 0;
        this.seconds = s;
        this.minutes = m;
    }

    public void run() {
        while (running) {
            while (paused) {
                Thread.yield();
            }
            canvas.repaint();
            if (ticking) {
                millis += delay;
                // Leftover millis carry over: with delay 80 the thirteenth tick reaches 1040,
                // keeps 40 and takes one second off.
                if (millis >= 1000) {
                    millis = millis - 1000;
                    --seconds;
                    if (seconds < 0) {
                        seconds += 60;
                        --minutes;
                    }
                }
            }
            try {
                Thread.sleep(delay);
            } catch (InterruptedException i) {
            }
        }
    }

    public void startTimer() {
        running = true;
        start();
    }
}
