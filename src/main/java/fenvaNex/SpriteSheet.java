package fenvaNex;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SpriteSheet {

    public int frameCount;
    public int columns;
    public int frameWidth;
    public int frameHeight;
    public byte[] frameWidths;
    public byte[] frameHeights;
    public int[] offsetX = null, offsetY = null;
    public Image[] frames = null, mirrorFrames = null;
    public boolean hasMirror, useByteAnchor;
    public final int maxWidth = 176, maxHeight = 176;
    public static int totalMemoryUsed = 0;
    public boolean busy = false, outlined = false;
    public String imageName;
    public int[] outlineColors;
    public int outlineOffset = 0, outlineExtra = 0;

    /**
     * Slices frames left to right from /fenvaNex/png/name.png, cols frames per row. Each row is as
     * tall as its tallest frame. The free-memory drop across loading is added to totalMemoryUsed.
     */
    public SpriteSheet(String name, int frCount, int cols, int fw, int fh, byte[] widths, byte[] heights, boolean mirror, int[] newColors) {
        System.gc();
        long mMemFree = Runtime.getRuntime().freeMemory();
        int xPos = 0, yPos = 0, currentCol = 0, maxh = 0;

        this.imageName = name;
        this.hasMirror = mirror;
        this.frameWidth = fw;
        this.frameHeight = fh;
        this.frameWidths = widths;
        this.frameHeights = heights;
        this.frameCount = frCount;

        // BANDERINES DE CONTROL
        this.useByteAnchor = false;

        //uso un buffer con getRGB para manipular los pixeles
        Image original = null;
        int[] pixels = null;

        try {
            original = Image.createImage("/fenvaNex/png/" + name + ".png");
        } catch (Exception e) {
            System.out.println("problemas cargando png " + name);
            original = null;
        }
        // si hay arrays de tamaños, el número de frames lo da su longitud
        if (this.frameWidths != null) {
            // Per-frame widths override frCount. Heights set the count only when widths are null.
            this.frameCount = this.frameWidths.length;
        } else {
            if (this.frameHeights != null) {
                this.frameCount = this.frameHeights.length;
            }
        }
        //y PREPARO LOS PNG DONDE SE ALMACENARÁN LOS FRAMES
        this.frames = new Image[frameCount];
        if (hasMirror) {
            this.mirrorFrames = new Image[frameCount];
        } else {
            this.mirrorFrames = null;
        }
        // si es necesario recolorear, la paleta original se toma de la parte
        // inferior de la imagen con el tamaño del último frame
        if (newColors != null) {
            // Recoloring needs both size arrays and a loaded image. The old palette is the last
            // frame's size, read from the image's bottom-left corner, and old colour k becomes
            // newColors[k].
            int lastFrame = frameCount - 1;
            this.frameWidth = this.frameWidths[lastFrame];
            this.frameHeight = this.frameHeights[lastFrame];
            pixels = new int[this.frameWidth * this.frameHeight];

            original.getRGB(pixels, 0, frameWidth, 0, original.getHeight() - frameHeight, frameWidth, frameHeight);
            original = recolor(original, pixels, newColors);
        }

        //de acuerdo al numero de frames, itero sobre la imagen original
        //para extraer y cargar el buffer de su interior:
        for (int i = 0; i < frameCount; i++) {
            if (this.frameWidths != null) {
                this.frameWidth = this.frameWidths[i];
            }
            if (this.frameHeights != null) {
                this.frameHeight = this.frameHeights[i];
            }
            // A fresh buffer is made per frame because frame sizes can differ. Passing true to
            // createRGBImage keeps the alpha channel.
            pixels = new int[this.frameWidth * this.frameHeight];
            original.getRGB(pixels, 0, this.frameWidth, xPos, yPos, this.frameWidth, this.frameHeight);
            this.frames[i] = Image.createRGBImage(pixels, this.frameWidth, this.frameHeight, true);

            if (hasMirror) {
                int[] newImg = mirrorRows(pixels, this.frameWidth);
                mirrorFrames[i] = Image.createRGBImage(newImg, this.frameWidth, this.frameHeight, true);
            }
            //los llevo a su propio png, al terminar se avanza
            xPos += this.frameWidth;
            //y si la altura de este frame es mayor a las anteriores / no uniformes
            maxh = Math.max(maxh, this.frameHeight);
            //al cambiar la columna actual, hay que reiniciar el contador para el
            // x y pasar a la siguiente fila una altura sumada de la maxima hasta
            // ese punto
            if (currentCol < cols - 1) {
                ++currentCol;
            } else {
                xPos = 0;
                yPos += maxh;
                currentCol = 0;
                maxh = 0;
            }
        }
        //sprite cargada

        pixels = null;
        busy = false;

        System.gc();
        long mMemAfter = Runtime.getRuntime().freeMemory();
        int memsObtained = (int) (mMemFree - mMemAfter);

        totalMemoryUsed += memsObtained;
    }

    public final Image recolor(Image original, int[] oldPalette, int[] newColors) {
        int mWidth = original.getWidth(), mHeight = original.getHeight();
        //guardamos en un arreglo de pixeles todos los existentes en el imgOri original
        int[] pixels = new int[mWidth * mHeight];
        //y obtengo un buffer con este tamaño de los pixels
        original.getRGB(pixels, 0, mWidth, 0, 0, mWidth, mHeight);

        //se omiten los pixeles transparentes, negros y blancos
        for (int i = 0; i < pixels.length; i++) {
            // Transparent, opaque black and opaque white pixels are never remapped. Only the first
            // newColors.length palette entries are compared, and the first match wins.
            if (pixels[i] != 0 && pixels[i] != 0xFF000000 && pixels[i] != 0xFFFFFFFF) {
                try {
                    for (int k = 0; k < newColors.length; k++) {
                        if (pixels[i] == oldPalette[k]) {
                            pixels[i] = newColors[k];
                            break;
                        }
                    }
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }
        //obtener la nueva imagen
        return Image.createRGBImage(pixels, mWidth, mHeight, true);
    }

    /**
     * The anchor's high nibble is horizontal and the low nibble vertical: 0 is left or top, 1 is
     * centre, 2 is right or bottom. For example, 0x12 means centred and bottom-aligned. Any other
     * value acts as 0.
     */
    public final void drawFrame(Graphics g, int frame, int x, int y, int mirror, byte anchor) {
        if (!useByteAnchor) {
            drawFrameMode(g, frame, x, y, mirror, anchor);
        } else {
            drawFrameAnchored(g, frame, x, y, mirror, anchor);
        }
    }

    public final void drawFrameAnchored(Graphics g, int frame, int x, int y, int mirror, int anchor) {
        frameWidth = frameWidths[frame];
        if (frameHeights != null) {
            frameHeight = frameHeights[frame];
        }
        // nibble alto: ancla horizontal, nibble bajo: ancla vertical
        byte tXanchor = (byte) (anchor >> 4 & 0x0f), tYanchor = (byte) (anchor & 0x0f);
        if (tXanchor == 1) {
            // Half width by shift: a width of 13 moves x left by 6.
            x -= (frameWidth >> 1);
        } else {
            if (tXanchor == 2) {
                x -= frameWidth;
            }
        }
        if (tYanchor == 1) {
            y -= (frameHeight >> 1);
        } else {
            if (tYanchor == 2) {
                y -= frameHeight;
            }
        }
        try {
            int tmpCX = g.getClipX(), tmpCY = g.getClipY(), tmpCW = g.getClipWidth(), tmpCH = g.getClipHeight();
            // The clip confines drawing to the frame rectangle, and the caller's clip is restored
            // afterwards.
            g.setClip(x, y, frameWidth, frameHeight);
            if (mirror == -1 && hasMirror) {
                g.drawImage(mirrorFrames[0], x - offsetX[frame], y - offsetY[frame / columns], Graphics.TOP | Graphics.LEFT);
            } else {
                g.drawImage(frames[0], x - offsetX[frame], y - offsetY[frame / columns], Graphics.TOP | Graphics.LEFT);
            }

            g.setClip(tmpCX, tmpCY, tmpCW, tmpCH);
        } catch (Exception e) {
        }
    }

    public final void drawFrameMode(Graphics g, int frame, int x, int y, int mirror, int tAnchor) {
        // A negative frame draws nothing. Frames past the end are clamped to the last one.
        if (frame < 0) {
            return;
        }
        if (frame > frameCount - 1) {
            frame = frameCount - 1;
        }
        byte tmpXanchor = (byte) (tAnchor >> 4 & 0x0f), tmpYanchor = (byte) (tAnchor & 0x0f);
        int anchorXMode = Graphics.LEFT, anchorYMode = Graphics.TOP, tmpMask;

        if (frameWidths != null) {
            this.frameWidth = frameWidths[frame];
        }
        if (frameHeights != null) {
            this.frameHeight = frameHeights[frame];
        }

        if (tmpXanchor == 1) {
            anchorXMode = Graphics.HCENTER;
        } else {
            if (tmpXanchor == 2) {
                anchorXMode = Graphics.RIGHT;
            }

        }
        if (tmpYanchor == 1) {
            anchorYMode = Graphics.VCENTER;
        } else {
            if (tmpYanchor == 2) {
                anchorYMode = Graphics.BOTTOM;
            }
        }
        //do outline:
        if (outlined) {

            // The outline band is drawn only when neither axis is centred. Its top is y minus the
            // frame height. When right-anchored it fills from screen x 0 up to the frame's left
            // edge minus outlineOffset. Otherwise it starts at the frame's right edge minus
            // outlineOffset and is 176 pixels wide.
            if (tmpXanchor != 1 && tmpYanchor != 1) {
                int outlineRectX = x;
                g.setColor(outlineColors[frame]);
                if (tmpXanchor == 2) {
                    outlineRectX -= (frameWidths[frame] + outlineOffset);
                    g.fillRect(0, y - frameHeights[frame], outlineRectX, frameHeights[frame] + outlineExtra);
                } else {
                    outlineRectX += (frameWidths[frame] - outlineOffset);
                    g.fillRect(outlineRectX, y - frameHeights[frame], 176, frameHeights[frame] + outlineExtra);
                }
            }
        }

        tmpMask = anchorXMode | anchorYMode;

        try {
            // The mirrored frame is used only for mirror -1, and only if mirrors were built.
            if (mirror == -1 && hasMirror) {
                g.drawImage(mirrorFrames[frame], x, y, tmpMask);
            } else {
                g.drawImage(frames[frame], x, y, tmpMask);
            }
        } catch (Exception ex) {
        }
    }

    public final int[] mirrorRows(int[] origPixels, int rWidth) {
        //obtengo el array invertido horizontalmente para el sprite simétrico si hasMirror

        //corro origPixels en orden inverso hasta el ancho frameWidth
        int[] newImg;
        int rows = 0, tmpArrLength = origPixels.length;
        // Each row of rWidth pixels is reversed in place order. For example, a row a, b, c becomes
        // c, b, a.
        rows = tmpArrLength / rWidth;
        newImg = new int[tmpArrLength];
        for (int j = 0; j < rows; j++) {
            int xPlus = rWidth - 1, yPlus = 0, findex = 0, localfIndex = 0;
            while (xPlus > -1) {
                if (xPlus > -1) {
                    findex = j * rWidth + xPlus;
                    localfIndex = j * rWidth + yPlus;
                    newImg[localfIndex] = origPixels[findex];
                    --xPlus;
                    ++yPlus;
                }
            }
        }
        return newImg;
    }
}
