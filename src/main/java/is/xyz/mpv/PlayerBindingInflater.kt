/*
 * Exposes PlayerBinding::inflate as a function object taking a LayoutInflater.
 */
package `is`.xyz.mpv

import android.view.LayoutInflater

import `is`.xyz.mpv.databinding.PlayerBinding

internal object PlayerBindingInflater : (LayoutInflater) -> PlayerBinding by PlayerBinding::inflate
