/*
 * Queries the package manager about installed apps and APK files. getPackageInfo2 is the shared
 * lookup: a null or empty name, or a package that is not installed, gives null. isPackageInstalled
 * and checkPackageSignature build on that lookup, and checkPackageSignature also hashes the
 * signing certificate through getSignatureSha1. Lookup failures are printed and come back as null
 * or false instead of being thrown.
 */
package com.telrazo.bookshelf.utils

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import android.text.TextUtils
import com.telrazo.bookshelf.help.AppContext
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Locale

object PackageUtils {
    fun getPackageInfo2(context: Context, packageName: String?): PackageInfo? {
        var packageInfo: PackageInfo? = null
        if (!packageName.isNullOrEmpty()) {
            try {
                // Flags 0 fetches basic info without signatures, so getSignatureSha1 runs its own
                // lookup with GET_SIGNATURES.
                packageInfo = context.packageManager.getPackageInfo(packageName, 0)
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }

        }
        return packageInfo
    }

    fun isPackageInstalled(context: Context, pkgName: String): Boolean {
        return !TextUtils.isEmpty(pkgName) && getPackageInfo2(context, pkgName) != null
    }

    //验证包名签名是否一致
    fun checkPackageSignature(context: Context, packageName: String, versionName: String, signSha1Hex: String): Boolean {
        val packageInfo = getPackageInfo2(context, packageName)
        var flag = false
        if (packageInfo != null) {
            val sign = getSignatureSha1(context, packageName)

            // Both checks are exact, case-sensitive string matches. getSignatureSha1 yields
            // lowercase hex, so signSha1Hex only matches as 40 lowercase hex digits, and a null
            // sign never matches.
            if (packageInfo.versionName == versionName && signSha1Hex == sign) {
                flag = true
            }
        }
        return flag
    }

    fun getSignatureSha1(context: Context, packageName: String): String? {
        try {
            val pi = context.packageManager
                    .getPackageInfo(packageName, PackageManager.GET_SIGNATURES)
            val signature = pi.signatures
            // Only the first signature is hashed, so any further signers are not compared.
            val cert = signature[0].toByteArray()
            val md = MessageDigest.getInstance("SHA1")
            val publicKey = md.digest(cert)
            val hexString = StringBuilder()
            for (aPublicKey in publicKey) {
                // Masking with 0xFF undoes sign extension, so byte -5 becomes 251 and gives "FB",
                // and byte 10 gives "A", which is padded to "0a". Each byte therefore adds exactly
                // two lowercase hex digits.
                val appendString = Integer.toHexString(0xFF and aPublicKey.toInt())
                        .toUpperCase(Locale.US)
                if (appendString.length == 1) hexString.append("0")
                hexString.append(appendString.toLowerCase())
            }
            return hexString.toString()
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        }

        return null
    }

    fun getPackageNameFromApk(path: String): String? {
        val pInfo: PackageInfo? = AppContext.context.packageManager.getPackageArchiveInfo(path, 0)
        if (Build.VERSION.SDK_INT >= 8 && pInfo != null) {
            // Points both source paths of the parsed applicationInfo at the archive file itself.
            // When the file cannot be parsed, pInfo is null and the method returns null.
            pInfo.applicationInfo.sourceDir = path
            pInfo.applicationInfo.publicSourceDir = path
        }
        return pInfo?.packageName
    }
}
