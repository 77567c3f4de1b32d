/*
 * Part of the backend stand-in: the files it serves under {origin}/files/, and the plain
 * placeholder images that stand in for generated art (one solid colour computed from the input).
 */
package com.dradadex.backend

import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.security.MessageDigest
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import javax.imageio.ImageIO

class Files {
    class File(val mimeType: String, val bytes: ByteArray)

    private val files = ConcurrentHashMap<String, File>()

    /** Keeps the bytes and returns the path they are served at, relative to the origin. */
    fun put(mimeType: String, bytes: ByteArray, name: String = UUID.randomUUID().toString()): String {
        files[name] = File(mimeType, bytes)
        return "/files/$name"
    }

    fun get(path: String): File? = files[path.substringAfterLast("/files/")]

    /** A PNG placeholder whose colour comes from a hash of the input, served; returns its path. */
    fun placeholder(input: String, width: Int = 64, height: Int = 64): String {
        val hash = MessageDigest.getInstance("SHA-256").digest(input.toByteArray())
        val rgb = ((hash[0].toInt() and 0xFF) shl 16) or ((hash[1].toInt() and 0xFF) shl 8) or (hash[2].toInt() and 0xFF)
        val image = BufferedImage(width, height, BufferedImage.TYPE_INT_RGB)
        for (x in 0 until width) for (y in 0 until height) image.setRGB(x, y, rgb)
        val png = ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
        return put("image/png", png, "${UUID.randomUUID()}.png")
    }
}
