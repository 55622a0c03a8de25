/*
 * Wraps one image URL string, set once through the constructor.
 */
package com.miverex.swaida.places.model;

public class Product 
{
    public String img_url;
    public Product(String p_img_url)
    {
       img_url = p_img_url;
    }
}
