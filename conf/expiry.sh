#!/bin/sh
# Expiry_Script: run by CysaLix when the product's licence expires
echo "CysaLix: the product's licence has expired"
