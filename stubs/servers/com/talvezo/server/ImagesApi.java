/* Stand-in for the app's server: serves images (an avatar to crop), made here as PNG; the payment API stand-in makes its logos the same way. */
package com.talvezo.server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

public class ImagesApi {
  public static final String AVATAR = "/images/avatar.png";

  /** GET /images/avatar.png: a plain 300x200 PNG. */
  public static void register(AppServer server) {
    server.route("GET", AVATAR, request -> png(300, 200, Color.ORANGE));
  }

  /** A plain PNG of one colour. */
  public static MockResponse png(int width, int height, Color color) throws IOException {
    BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
    Graphics2D graphics = image.createGraphics();
    graphics.setColor(color);
    graphics.fillRect(0, 0, width, height);
    ByteArrayOutputStream png = new ByteArrayOutputStream();
    ImageIO.write(image, "png", png);
    return new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(png.toByteArray()));
  }
}
