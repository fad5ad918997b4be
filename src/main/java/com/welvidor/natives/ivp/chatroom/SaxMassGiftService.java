/*
 * Reads a list of points from an XML asset under the quavevo folder and exposes them as two
 * parallel arrays of x and y values. The inner GiftShapeParser listens for points elements under a
 * gift_shape root and reads leftWidth and topHeight offsets from each one. For each point, it adds
 * leftWidth to x and negates y plus topHeight. load opens the asset, parses it, closes the stream
 * and takes array snapshots; the getters return null until load has run.
 */
package com.welvidor.natives.ivp.chatroom;

import android.content.Context;
import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.welvidor.natives.ivp.common.util.Logger2;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xml.sax.Attributes;

public class SaxMassGiftService {

    private String assetPath;

    private static final String TAG = "SaxMassGiftService";

    private Float[] xPoints;
    private Float[] yPoints;

    private GiftShapeParser shapeParser;
    private Context context;

    class GiftShapeParser {
        private final String rootTag = "gift_shape";
        private final String pointsTag = "points";
        private final String pointTag = "point";

        /**
         * Offsets from the latest points element, applied to every point that follows it.
         */
        private int leftWidth;
        private int topHeight;

        private ArrayList<Float> xValues;
        private ArrayList<Float> yValues;

        /**
         * One reused two-slot buffer: the start listener writes x and y, and the end listener
         * copies them out as boxed values, so no stored point aliases it.
         */
        private float[] currentPoint;

        public void parse(InputStream is) {
            xValues = new ArrayList<Float>();
            yValues = new ArrayList<Float>();

            currentPoint = new float[2];
            RootElement root = new RootElement(rootTag);
            Element points = root.getChild(pointsTag);
            Element point = points.getChild(pointTag);
            // A points element missing leftWidth or topHeight throws NumberFormatException, which
            // ends the parse; points collected before it are kept.
            points.setStartElementListener(new StartElementListener() {

                @Override
                public void start(Attributes attributes) {
                    leftWidth = Integer.parseInt(attributes.getValue("leftWidth"));
                    topHeight = Integer.parseInt(attributes.getValue("topHeight"));
                }
            });
            point.setStartElementListener(new StartElementListener() {

                @Override
                public void start(Attributes attributes) {
                    // For example, x="10" and y="20" with leftWidth 5 and topHeight 30 give (15,
                    // -50).
                    float x = Float.parseFloat(attributes.getValue("x")) + leftWidth;
                    float y = -(Float.parseFloat(attributes.getValue("y")) + topHeight);
                    currentPoint[0] = x;
                    currentPoint[1] = y;
                }
            });
            point.setEndElementListener(new EndElementListener() {

                @Override
                public void end() {
                    if (currentPoint != null) {
                        // x and y are appended together, so both lists stay the same length and
                        // index i of each belongs to one point.
                        xValues.add(currentPoint[0]);
                        yValues.add(currentPoint[1]);
                    }
                }
            });

            try {
                Xml.parse(is, Xml.Encoding.UTF_8, root.getContentHandler());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Each call builds a new array from the list, and load calls these once to take its
         * snapshot.
         */
        public Float[] getXValues() {
            return xValues.toArray(new Float[xValues.size()]);
        }

        public Float[] getYValues() {
            return yValues.toArray(new Float[yValues.size()]);
        }
    }

    public SaxMassGiftService(Context context, String assetPath) {
        Logger2.debug(TAG, "SaxMassGiftService start.");
        this.context = context;
        // Assets are read under "quavevo/", e.g. "a.xml" opens "quavevo/a.xml".
        this.assetPath = "quavevo/" + assetPath;
    }

    public void load() {
        InputStream is = null;
        try {
            is = context.getAssets().open(assetPath);
        } catch (IOException e) {
            e.printStackTrace();
        }

        shapeParser = new GiftShapeParser();
        // parse catches its own XML errors, so the close below still runs when the file is
        // malformed.
        shapeParser.parse(is);
        if (is != null) {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        xPoints = shapeParser.getXValues();
        yPoints = shapeParser.getYValues();
    }

    public Float[] getXPoints() {
        return xPoints;
    }

    public Float[] getYPoints() {
        return yPoints;
    }
}
