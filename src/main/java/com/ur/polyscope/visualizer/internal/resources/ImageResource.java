/*
 * Supplies UI icons, which are loaded once per file name and then cached. Accessors go through
 * tryGetImage, which picks a directory from isG5 and asks ImageLoader for the icon. The loader
 * reads the image as a classpath resource, then as a file, and wraps it so that its description is
 * the full path, which asResource turns back into a URL. The static block loads dummy.png when the
 * class initialises.
 */
package com.ur.polyscope.visualizer.internal.resources;

import com.ur.lang.resources.Key;
import com.ur.util.logging.Log;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.HashMap;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Get the images used by the UI.
 **/
public final class ImageResource
{
   /**
    * Always true here, so icons come from the /images/icons/ directory.
    */
   private static boolean isG5 = true;

   static {
      if (isG5) {
         tryGetImage("dummy.png");
      }
   }

   private ImageResource()
   {

   }

   private static Icon tryGetImage(String fileName) {
      if (isG5) {
         return ImageLoader.getIconImage("/images/icons/", fileName);
      }
      return ImageLoader.getIconImage("<g3ImagesDir>", fileName);
   }

   //Dummy image - more usable in icons, than images
   @Key("dummy.png")
   public static Icon dummy()
   {
      return tryGetImage("dummy.png");
   }

   public static URL asResource(Icon iconFromImageResource) {
      // The cast needs an ImageIcon, and the description must be an absolute resource path such as
      // /images/icons/dummy.png.
      return ImageResource.class.getResource(((ImageIcon) iconFromImageResource).getDescription());
   }

   private static final class ImageLoader
   {
      /**
       * Keyed by file name without the directory, so each name is loaded once and later requests
       * reuse that first result, even a failed one.
       */
      private static final HashMap<String, Icon> cachedIconResources = new HashMap<>();

      static Icon getIconImage(String path, String resource) {
         if (!cachedIconResources.containsKey(resource)) {
            String resourcePath = path + resource;
            cachedIconResources.put(resource,
                  new ImageIconWrapper(resourcePath, tryToLoadImage(resourcePath)));
         }

         return cachedIconResources.get(resource);
      }

      private static BufferedImage tryToLoadImage(String resource)
      {
         try
         {
            // getResource returns null for a missing resource, which ImageIO.read rejects with
            // IllegalArgumentException, so that case falls through to the file attempt.
            return ImageIO.read(ImageLoader.class.getResource(resource));
         }
         catch (IOException | IllegalArgumentException e1)
         {
            Log.warning("Failed to load image as bundle resource", e1);
            try
            {
               return ImageIO.read(new File(resource));
            }
            catch (IOException e2)
            {
               Log.warning("Failed to load image as file '" + resource + "'.", e2);
               return null;
            }
         }
      }

      private static class ImageIconWrapper extends ImageIcon
      {
         private final String name;
         private final String fullName;

         ImageIconWrapper(String fullPathToResource, BufferedImage image)
         {
            super();
            // An image that could not be read leaves the icon empty.
            if (image != null)
               setImage(image);
            // For /images/icons/dummy.png the name is dummy.png.
            name = fullPathToResource.substring(fullPathToResource.lastIndexOf('/') + 1);
            fullName = fullPathToResource;
         }

         @Override
         public String getDescription()
         {
            return fullName;
         }

         @Override
         public String toString()
         {
            return "ImageIcon '" + name + "'";
         }
      }

   }

}
