/*
 * The three states a message send can be in.
 */
package uz.vizzano.tikuvchi.domain.chat

enum class DeliveryStatus { Sending, Sent, Failed }
