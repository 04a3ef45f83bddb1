/* Stand-in for the app's server: serves images (an avatar to crop), made here as PNG. */
package com.talvezo.server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

public class ImagesApi {
  public static final String AVATAR = "/images/avatar.png";

  /** GET /images/avatar.png: a plain 300x200 PNG. */
  public static void register(AppServer server) {
    server.route("GET", AVATAR, request -> {
      BufferedImage image = new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB);
      Graphics2D graphics = image.createGraphics();
      graphics.setColor(Color.ORANGE);
      graphics.fillRect(0, 0, 300, 200);
      ByteArrayOutputStream png = new ByteArrayOutputStream();
      ImageIO.write(image, "png", png);
      return new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(png.toByteArray()));
    });
  }
}
